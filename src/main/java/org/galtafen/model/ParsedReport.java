/*
 * Gson-mapped result of parsing free report text: matched terms with character ranges, complaint
 * types and suggestions, plus completions. getTermAtIndex finds the match covering a position.
 */
package org.galtafen.model;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ParsedReport {
    @SerializedName("matches")
    public List<MatchedTerm> matchedTerm = new ArrayList<>();
    @SerializedName("completions")
    public List<Completion> completion = new ArrayList<>();

    /**
     * A term covers index when from < index <= to. For example, a term from 3 to 8 matches 4
     * through 8 but not 3. Index 0 returns null straight away, and the first covering term in list
     * order wins.
     */
    public MatchedTerm getTermAtIndex(int index) {

        if (index == 0)
            return null;

        for (MatchedTerm term : matchedTerm) {
            if (term.from < index && index <= term.to)
                return term;
        }
        return null;
    }

    public class MatchedTerm {
        @SerializedName("from")
        public int from;
        @SerializedName("to")
        public int to;
        @SerializedName("type")
        public ComplaintType type;
        @SerializedName("suggestions")
        public List<SuggestedComplaintType> suggestions;
    }

    public class SuggestedComplaintType {
        @SerializedName("term")
        public String term;
        @SerializedName("id")
        public String id;
        @SerializedName("type")
        public String type;

        public String toString() {
            return term;
        }
    }

    public class Completion {
        @SerializedName("from")
        public int from;
        @SerializedName("term")
        public String term;

        public String toString() {
            return term;
        }
    }
}
