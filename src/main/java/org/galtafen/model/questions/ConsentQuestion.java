/*
 * Question subtype for typeId "consent". It adds an explanation text, AnswerOption entries and a
 * list of partner logos, each holding only a URL.
 */
package org.galtafen.model.questions;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConsentQuestion extends Question {
    public class Logo {
        @SerializedName("url")
        public String url;
    }

    @SerializedName("explanation")
    public String explanation;

    @SerializedName("options")
    public List<AnswerOption> options;

    @SerializedName("partnerLogos")
    public List<Logo> partnerLogos;
}
