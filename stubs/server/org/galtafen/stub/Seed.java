// Part of the stub server (see StubServer), the stand-in for the app's backend, which can't be had.
package org.galtafen.stub;

import static org.galtafen.stub.StubServer.json;
import static org.galtafen.stub.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.MonthDay;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The stub server's seed data (stubs/data.json: schools, message categories, complaint types, guidance, the questions
 * prompt, places, the minimum app version) and what the server works out from it: school search, school days and the
 * absence cut-off, the symptom parser, guidance and place names.
 */
final class Seed {

    /** The School fields the app reads; the rest of a school's entry (days, terms, cut-off, logo) stays on the server. */
    static final String[] SCHOOL_FIELDS = {"id", "externalId", "fullName", "town", "shortName", "timeZone", "officeEmail", "isBlocked"};

    final List<JsonObject> schools, categories, complaintTypes, guidance, places;
    final JsonObject questionsPrompt;
    final String upgradeLink;
    String minAppVersion;
    /** The clock school days and cut-offs are worked out from. */
    Clock clock = Clock.systemDefaultZone();

    Seed(Path file) throws IOException {
        JsonObject data = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        schools = list(data, "schools");
        categories = list(data, "categories");
        complaintTypes = list(data, "complaintTypes");
        guidance = list(data, "guidance");
        places = list(data, "places");
        questionsPrompt = data.getAsJsonObject("questionsPrompt");
        upgradeLink = str(data, "upgradeLink");
        minAppVersion = str(data, "minAppVersion");
    }

    static List<JsonObject> list(JsonObject data, String key) {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray(key).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key)) o.getAsJsonArray(key).forEach(e -> list.add(e.getAsString()));
        return list;
    }

    // Schools

    /** The school with this id or external id, or null. */
    JsonObject school(String id) {
        for (JsonObject s : schools) if (id != null && (id.equals(str(s, "id")) || id.equals(str(s, "externalId")))) return s;
        return null;
    }

    static JsonObject schoolWire(JsonObject s) {
        JsonObject wire = new JsonObject();
        for (String field : SCHOOL_FIELDS) if (s.has(field)) wire.add(field, s.get(field));
        return wire;
    }

    /** Schools whose name or town holds every word of the query. */
    JsonArray searchSchools(String query) {
        String[] words = query == null ? new String[0] : query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        JsonArray found = new JsonArray();
        if (words.length == 0 || words[0].isEmpty()) return found;
        schools.stream().sorted(Comparator.comparing(s -> str(s, "fullName"))).filter(s -> {
            String text = (str(s, "fullName") + " " + str(s, "shortName") + " " + str(s, "town")).toLowerCase(Locale.ROOT);
            for (String w : words) if (!text.contains(w)) return false;
            return true;
        }).limit(20).forEach(s -> found.add(schoolWire(s)));
        return found;
    }

    boolean isSchoolDay(JsonObject school, LocalDate day) {
        MonthDay md = MonthDay.from(day);
        return strings(school, "schoolDays").contains(day.getDayOfWeek().name().substring(0, 3))
                && inRanges(school.getAsJsonArray("terms"), md) && !inRanges(school.getAsJsonArray("holidays"), md);
    }

    /** Whether the day falls in one of the month-day ranges; a range may run over the new year. */
    static boolean inRanges(JsonArray ranges, MonthDay md) {
        for (JsonElement r : ranges) {
            MonthDay from = MonthDay.parse("--" + r.getAsJsonArray().get(0).getAsString());
            MonthDay to = MonthDay.parse("--" + r.getAsJsonArray().get(1).getAsString());
            boolean in = from.isAfter(to) ? !md.isBefore(from) || !md.isAfter(to) : !md.isBefore(from) && !md.isAfter(to);
            if (in) return true;
        }
        return false;
    }

    /** SchoolDayInfo: today and tomorrow in the school's time zone, and today's cut-off as epoch ms. */
    JsonObject schoolDayInfo(JsonObject school) {
        ZoneId zone = ZoneId.of(str(school, "timeZone"));
        Instant now = clock.instant();
        LocalDate today = LocalDate.ofInstant(now, zone);
        return json("timeZone", zone.getId(),
                "cutOffTime", String.valueOf(cutOff(school, today)),
                "timeZoneOffset", String.valueOf(zone.getRules().getOffset(now).getTotalSeconds() / 60),
                "todayIsSchoolDay", isSchoolDay(school, today),
                "tomorrowIsSchoolDay", isSchoolDay(school, today.plusDays(1)));
    }

    long cutOff(JsonObject school, LocalDate day) {
        ZoneId zone = ZoneId.of(str(school, "timeZone"));
        return ZonedDateTime.of(day, LocalTime.parse(str(school, "cutOff")), zone).toInstant().toEpochMilli();
    }

    /**
     * The day off school ("today" before the cut-off on a school day, "tomorrow" after it when tomorrow is a school
     * day) as the date it names, or null when absence can't be reported for that day now.
     */
    LocalDate dayOff(JsonObject school, String day) {
        ZoneId zone = ZoneId.of(str(school, "timeZone"));
        long now = clock.millis();
        LocalDate today = LocalDate.ofInstant(Instant.ofEpochMilli(now), zone);
        long cutOff = cutOff(school, today);
        if ("today".equals(day) && isSchoolDay(school, today) && now < cutOff) return today;
        if ("tomorrow".equals(day) && isSchoolDay(school, today.plusDays(1)) && now > cutOff) return today.plusDays(1);
        return null;
    }

    // Categories and complaint types

    JsonObject category(String id) {
        for (JsonObject c : categories) if (str(c, "id").equals(id)) return c;
        return null;
    }

    static JsonObject categoryWire(JsonObject c) {
        return json("id", str(c, "id"), "name", str(c, "name"), "colourRGB", str(c, "colourRGB"), "isOption", c.get("isOption"));
    }

    JsonObject complaintType(String id) {
        for (JsonObject t : complaintTypes) if (str(t, "id").equals(id)) return t;
        return null;
    }

    static JsonObject complaintWire(JsonObject t) {
        return json("id", str(t, "id"), "type", str(t, "type"), "nounPhraseTemplate", str(t, "nounPhraseTemplate"),
                "mostCommonNounPhrase", str(t, "mostCommonNounPhrase"));
    }

    /**
     * ParsedReport: the complaint names found in the text (whole words, longest first, no overlaps) with their
     * positions; for an illness ("D") the symptoms not yet mentioned, for a vague term the more specific ones; and
     * completions of the word being typed.
     */
    JsonObject parse(String text) {
        String lower = text.toLowerCase(Locale.ROOT);
        List<Object[]> found = new ArrayList<>(); // {from, to, type}
        for (JsonObject t : complaintTypes) {
            for (String name : strings(t, "names")) {
                for (int i = lower.indexOf(name); i >= 0; i = lower.indexOf(name, i + 1)) {
                    if (isWordAt(lower, i, i + name.length())) found.add(new Object[] {i, i + name.length(), t});
                }
            }
        }
        found.sort(Comparator.comparingInt((Object[] f) -> (int) f[0]).thenComparingInt(f -> (int) f[0] - (int) f[1]));
        List<Object[]> matches = new ArrayList<>();
        Set<String> mentioned = new LinkedHashSet<>();
        int end = 0;
        for (Object[] f : found) {
            if ((int) f[0] < end) continue;
            matches.add(f);
            end = (int) f[1];
            mentioned.add(str((JsonObject) f[2], "id"));
        }
        JsonArray matchArray = new JsonArray();
        for (Object[] m : matches) {
            JsonObject t = (JsonObject) m[2];
            List<String> suggested = new ArrayList<>("D".equals(str(t, "type")) ? strings(t, "symptoms") : strings(t, "moreSpecific"));
            suggested.removeAll(mentioned);
            JsonArray suggestions = new JsonArray();
            for (String id : suggested) {
                JsonObject s = complaintType(id);
                suggestions.add(json("term", strings(s, "names").get(0), "id", id, "type", str(s, "type")));
            }
            matchArray.add(json("from", m[0], "to", m[1], "type", complaintWire(t), "suggestions", suggestions.size() > 0 ? suggestions : null));
        }
        return json("matches", matchArray, "completions", completions(lower));
    }

    static boolean isWordAt(String text, int from, int to) {
        return (from == 0 || !Character.isLetterOrDigit(text.charAt(from - 1)))
                && (to == text.length() || !Character.isLetterOrDigit(text.charAt(to)));
    }

    /** Complaint names that the end of the text (two letters or more, from a word start) begins; all from one start. */
    JsonArray completions(String lower) {
        int from = Integer.MAX_VALUE;
        List<String> terms = new ArrayList<>();
        for (JsonObject t : complaintTypes) {
            for (String name : strings(t, "names")) {
                for (int k = Math.min(name.length() - 1, lower.length()); k >= 2; k--) {
                    int start = lower.length() - k;
                    if (lower.endsWith(name.substring(0, k)) && (start == 0 || !Character.isLetterOrDigit(lower.charAt(start - 1)))) {
                        if (start < from) terms.clear();
                        if (start <= from && !terms.contains(name)) terms.add(name);
                        from = Math.min(from, start);
                        break;
                    }
                }
            }
        }
        JsonArray completions = new JsonArray();
        for (String term : terms.subList(0, Math.min(5, terms.size()))) completions.add(json("from", from, "term", term));
        return completions;
    }

    /** AbsenceGuidance for each complaint, in order: the school's own entry, else the general one. */
    JsonArray guidance(String schoolId, List<String> complaintIds) {
        JsonArray list = new JsonArray();
        for (String id : new LinkedHashSet<>(complaintIds)) {
            JsonObject pick = null;
            for (JsonObject g : guidance) {
                if (!id.equals(str(g, "complaintTypeId"))) continue;
                if (schoolId != null && schoolId.equals(str(g, "schoolId"))) pick = g;
                else if (pick == null && str(g, "schoolId") == null) pick = g;
            }
            JsonObject type = complaintType(id);
            if (pick == null || type == null) continue;
            list.add(json("matchedComplaint", complaintWire(type), "guidanceText", str(pick, "guidanceText"),
                    "matchProbability", str(pick, "matchProbability"), "notes", str(pick, "notes"),
                    "source", json("shortName", str(pick, "source"))));
        }
        return list;
    }

    /** Places: the table's places within their radius (plus the fix's accuracy) of the point, nearest first. */
    JsonObject places(double lat, double lon, long accuracyMetres) {
        List<Object[]> near = new ArrayList<>();
        for (JsonObject p : places) {
            double km = distanceKm(lat, lon, p.get("latitude").getAsDouble(), p.get("longitude").getAsDouble());
            if (km <= p.get("radiusKm").getAsDouble() + accuracyMetres / 1000.0) near.add(new Object[] {km, p});
        }
        near.sort(Comparator.comparingDouble(n -> (double) n[0]));
        JsonArray list = new JsonArray();
        for (Object[] n : near) {
            JsonObject p = (JsonObject) n[1];
            list.add(json("placeName", str(p, "placeName"), "fbPlaceId", str(p, "fbPlaceId"), "fbDisplaySubtext",
                    str(p, "fbDisplaySubtext"), "latitude", str(p, "latitude"), "longitude", str(p, "longitude")));
        }
        return json("places", list);
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }

    /**
     * A QuestionsPrompt with this id: the data file's questions, the options of a shuffled question in a new order
     * (the app sends back the order it showed), partner logo paths made into URLs of this server.
     */
    JsonObject questionsPrompt(String id, String baseUrl) {
        JsonObject prompt = questionsPrompt.deepCopy();
        prompt.addProperty("id", id);
        for (JsonElement q : prompt.getAsJsonArray("questions")) {
            if (q.getAsJsonObject().has("isShuffled") && q.getAsJsonObject().get("isShuffled").getAsBoolean()) {
                List<JsonElement> options = new ArrayList<>();
                q.getAsJsonObject().getAsJsonArray("options").forEach(options::add);
                Collections.shuffle(options);
                JsonArray shuffled = new JsonArray();
                options.forEach(shuffled::add);
                q.getAsJsonObject().add("options", shuffled);
            }
            if (q.getAsJsonObject().has("partnerLogos")) {
                for (JsonElement logo : q.getAsJsonObject().getAsJsonArray("partnerLogos")) {
                    logo.getAsJsonObject().addProperty("url", baseUrl + str(logo.getAsJsonObject(), "url"));
                }
            }
        }
        return prompt;
    }

    /** The question of the prompt with this id, or null. */
    JsonObject question(String id) {
        for (JsonElement q : questionsPrompt.getAsJsonArray("questions")) {
            if (str(q.getAsJsonObject(), "id").equals(id)) return q.getAsJsonObject();
        }
        return null;
    }

    /** Compares dotted version names numerically ("3.10.0" is above "3.9.1"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
