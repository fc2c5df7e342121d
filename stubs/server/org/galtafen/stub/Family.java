// Part of the stub server (see StubServer), the stand-in for the app's backend, which can't be had.
package org.galtafen.stub;

import static org.galtafen.stub.StubServer.bool;
import static org.galtafen.stub.StubServer.fail;
import static org.galtafen.stub.StubServer.failures;
import static org.galtafen.stub.StubServer.json;
import static org.galtafen.stub.StubServer.str;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.regex.Pattern;

import org.galtafen.stub.StubServer.Fail;
import org.galtafen.stub.StubServer.Failures;

/**
 * The stub server's people and what they report: accounts (sign-up, activation, Facebook tokens), their children,
 * sick and fine reports, consents, absences, question answers and devices.
 */
final class Family {

    static final class Account {
        String id, email, password, fullName, firstName, gender, profilePicInfo, activationCode;
        long dateOfBirth;
        boolean activated, consent;
        /** Notification preferences: "schoolId/categoryId" to enabled. */
        final Map<String, Boolean> nprefs = new HashMap<>();
    }

    static final class Child {
        String id, accountId, fullName, firstName, gender, schoolId, schoolIfNotOnGaltafen;
        long dateOfBirth;
        boolean consent, removed;
    }

    static final class Report {
        String id, illnessId, accountId, dependentId, text;
        JsonArray complaints;
        JsonObject location;
        long created;
        Long better;
        boolean fine;
    }

    static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    static final String NAME_SYMBOLS = "<>%$\"\\[]{}/?!@£&*()+=^;:~";

    final StubServer server;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Child> children = new LinkedHashMap<>();
    final List<Report> reports = new ArrayList<>();
    /** Facebook access token to the account it was connected to. */
    final Map<String, String> facebookTokens = new HashMap<>();
    /** Device id to {deviceRegId, pushInfo, accountId}. */
    final Map<String, JsonObject> devices = new LinkedHashMap<>();
    final List<JsonObject> deviceLogs = new ArrayList<>(), consents = new ArrayList<>(), absences = new ArrayList<>(), answers = new ArrayList<>();
    /** Questions prompt id to the account it was given to. */
    final Map<String, String> prompts = new HashMap<>();

    Family(StubServer server) {
        this.server = server;
    }

    // Field checks, as the app's ValidationMessages names them ("field:code")

    static String nameProblem(String name) {
        if (name == null || name.trim().isEmpty()) return "missing";
        if (name.length() > 128) return "tooLong";
        for (char c : name.toCharArray()) if (NAME_SYMBOLS.indexOf(c) >= 0) return "invalidChars";
        return name.trim().contains(" ") ? null : "notFullName";
    }

    static String emailProblem(String email) {
        if (email == null || email.isEmpty()) return "missing";
        if (email.length() > 255) return "tooLong";
        return EMAIL.matcher(email.trim()).matches() ? null : "invalid";
    }

    static String passwordProblem(String password) {
        if (password == null || password.isEmpty()) return "missing";
        if (password.length() > 24) return "tooLong";
        return password.length() < 6 ? "tooShort" : null;
    }

    static String dateOfBirthProblem(long dob, long now) {
        if (dob > now) return "FutureDate";
        return dob != 0 && dob < now - 150L * 365 * 24 * 3600 * 1000 ? "tooOld" : null;
    }

    // Accounts

    Account accountByEmail(String email) {
        for (Account a : accounts.values()) if (a.email.equalsIgnoreCase(email.trim())) return a;
        return null;
    }

    /** Sign-up: a new account with an activation code; an unactivated one gets its code again. */
    JsonObject signUp(JsonObject body) {
        String name = str(body, "name"), email = str(body, "email"), password = str(body, "password");
        new Failures().check("fullName", nameProblem(name)).check("emailAddress", emailProblem(email))
                .check("password", passwordProblem(password)).throwIfAny();
        Account a = accountByEmail(email);
        if (a != null && a.activated) {
            new Failures().check("emailAddress", "alreadyRegistered").throwIfAny();
        }
        String successCode = a == null ? "signedUp" : "signedUpAgain";
        if (a == null) {
            a = new Account();
            a.id = server.nextId();
            a.email = email.trim();
            a.activationCode = UUID.randomUUID().toString().substring(0, 8);
            accounts.put(a.id, a);
        }
        a.fullName = name.trim();
        a.firstName = a.fullName.split(" ")[0];
        a.password = password;
        return json("success", true, "successCode", successCode);
    }

    /** Activation by the emailed code, once; a failure is answered 401 with the code the app looks for. */
    Account activate(String code) {
        for (Account a : accounts.values()) {
            if (!a.activationCode.equals(code)) continue;
            if (a.activated) throw new Fail(401, failures("code", "alreadyUsed", "activationCodeAlreadyUsed"));
            a.activated = true;
            return a;
        }
        throw new Fail(401, failures("code", "notRecognised", "activationCodeNotRecognised"));
    }

    /** Sign-in by email and password or by a connected Facebook token; null when the details aren't recognised. */
    Account signIn(JsonObject body) {
        String token = str(body, "accessToken");
        if (token != null && !token.isEmpty()) {
            Account a = accounts.get(facebookTokens.get(token));
            if (a == null) new Failures().check("emailAddress", "alreadyRegistered").throwIfAny();
            return a;
        }
        String email = str(body, "email"), password = str(body, "password");
        Account a = email == null ? null : accountByEmail(email);
        return a != null && a.activated && a.password.equals(password) ? a : null;
    }

    /** Connects a Facebook token to the account; the profile picture becomes the Facebook one. */
    JsonObject connectFacebook(Account a, JsonObject body) {
        String token = str(body, "accessToken");
        if (token == null || token.isEmpty()) new Failures().check("accessToken", "missing").throwIfAny();
        String owner = facebookTokens.get(token);
        if (owner != null && !owner.equals(a.id)) {
            throw new Fail(422, failures("accessToken", "connectedElsewhere", "fbConnectedElsewhere"));
        }
        facebookTokens.put(token, a.id);
        a.profilePicInfo = "1:" + (100000 + Math.floorMod(token.hashCode(), 900000));
        return json("accessToken", token, "profilePicInfo", a.profilePicInfo);
    }

    JsonObject userWire(Account a) {
        return json("id", a.id, "name", a.fullName, "firstName", a.firstName, "fullName", a.fullName,
                "dateOfBirth", a.dateOfBirth == 0 ? null : String.valueOf(a.dateOfBirth), "gender", a.gender,
                "profilePicInfo", a.profilePicInfo, "consentGiven", a.consent,
                "dependentCount", String.valueOf(childrenOf(a.id).size()), "schoolStaffMembershipCount", "0", "showWelcome", false);
    }

    /** The first name the app sends (it keeps it on an edit), else the first word of the name. */
    static String firstName(JsonObject body, String fullName) {
        return str(body, "firstName") != null ? str(body, "firstName") : fullName.trim().split(" ")[0];
    }

    static String lastName(String fullName) {
        String[] parts = fullName.trim().split(" ");
        return parts[parts.length - 1];
    }

    JsonObject updateUser(Account a, JsonObject body) {
        String name = str(body, "fullName");
        long dob = body.has("dateOfBirth") ? body.get("dateOfBirth").getAsLong() : 0;
        new Failures().check("fullName", nameProblem(name)).check("dateOfBirth", dateOfBirthProblem(dob, server.now())).throwIfAny();
        a.firstName = firstName(body, name);
        a.fullName = name.trim();
        a.gender = str(body, "gender");
        a.dateOfBirth = dob;
        return json("success", true, "userInfo", userWire(a));
    }

    // Children

    List<Child> childrenOf(String accountId) {
        List<Child> list = new ArrayList<>();
        for (Child c : children.values()) if (c.accountId.equals(accountId) && !c.removed) list.add(c);
        return list;
    }

    Child child(String accountId, String id) {
        Child c = id == null ? null : children.get(id);
        if (c == null || c.removed || !c.accountId.equals(accountId)) throw fail(404, "noSuchChild");
        return c;
    }

    JsonObject childWire(Child c) {
        JsonObject school = server.seed.school(c.schoolId);
        return json("id", c.id, "name", c.fullName, "firstName", c.firstName, "fullName", c.fullName, "lastName", lastName(c.fullName),
                "dateOfBirth", c.dateOfBirth == 0 ? null : String.valueOf(c.dateOfBirth), "gender", c.gender,
                "consentGiven", c.consent, "schoolId", c.schoolId,
                "school", school == null ? null : Seed.schoolWire(school), "schoolIfNotOnGaltafen", c.schoolIfNotOnGaltafen, "verified", 0);
    }

    JsonArray childrenWire(String accountId) {
        JsonArray list = new JsonArray();
        for (Child c : childrenOf(accountId)) list.add(childWire(c));
        return list;
    }

    /** Adds a child (at most eight: the app offers another while the user has fewer) or updates one, from a Dependent body. */
    Child saveChild(Account a, JsonObject body, boolean adding) {
        String name = str(body, "fullName"), schoolId = str(body, "schoolId"), schoolText = str(body, "schoolIfNotOnGaltafen");
        long dob = body.has("dateOfBirth") ? body.get("dateOfBirth").getAsLong() : 0;
        new Failures().check("fullName", nameProblem(name)).check("dateOfBirth", dateOfBirthProblem(dob, server.now()))
                .check("school", schoolId != null && server.seed.school(schoolId) == null ? "unknown" : null)
                .check("schoolTown", schoolText != null && schoolText.length() > 128 ? "tooLong" : null)
                .check("dependents", adding && childrenOf(a.id).size() >= 8 ? "tooMany" : null).throwIfAny();
        Child c = adding ? new Child() : child(a.id, str(body, "id"));
        if (adding) {
            c.id = server.nextId();
            c.accountId = a.id;
            c.consent = bool(body, "consentGiven");
            children.put(c.id, c);
        }
        c.firstName = firstName(body, name);
        c.fullName = name.trim();
        c.gender = str(body, "gender");
        c.dateOfBirth = dob;
        c.schoolId = schoolId == null ? null : str(server.seed.school(schoolId), "id");
        c.schoolIfNotOnGaltafen = schoolId == null ? schoolText : null;
        return c;
    }

    // Reports

    /** The latest report about a person (dependentId null: the user), or null. */
    Report latest(String accountId, String dependentId) {
        Report last = null;
        for (Report r : reports) {
            if (r.accountId.equals(accountId) && Objects.equals(r.dependentId, dependentId)) last = r;
        }
        return last;
    }

    JsonObject reportWire(Report r) {
        return json("id", r.id, "userId", r.dependentId == null ? r.accountId : null, "dependentId", r.dependentId,
                "timeCreated", String.valueOf(r.created), "reportedBetter", r.better == null ? null : String.valueOf(r.better),
                "illnessId", r.illnessId, "text", r.text, "complaints", r.complaints, "location", r.location);
    }

    /** Posts a sick report; an illness still open for the person continues when the app names it. */
    JsonObject postSickReport(Account a, JsonObject body) {
        String dependentId = str(body, "dependentId");
        boolean consent = dependentId == null ? a.consent : child(a.id, dependentId).consent;
        String text = str(body, "text");
        JsonArray complaints = new JsonArray();
        Failures failures = new Failures().check("text", text == null || text.trim().isEmpty() ? "missing" : null);
        if (body.has("complaints") && body.get("complaints").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("complaints")) {
                JsonObject type = server.seed.complaintType(str(e.getAsJsonObject(), "complaintTypeId"));
                failures.check("complaints", type == null ? "unknown" : null);
                if (type != null) complaints.add(json("complaintType", Seed.complaintWire(type), "complaintTypeId", str(type, "id")));
            }
        }
        failures.throwIfAny();
        if (!consent) throw new Fail(422, failures("consent", "missing", "noConsent"));
        Report previous = latest(a.id, dependentId), r = new Report();
        r.id = server.nextId();
        boolean continues = previous != null && !previous.fine && previous.better == null && previous.illnessId.equals(str(body, "illnessId"));
        r.illnessId = continues ? previous.illnessId : server.nextId();
        r.accountId = a.id;
        r.dependentId = dependentId;
        r.text = text.trim();
        r.complaints = complaints;
        r.location = body.has("location") && body.get("location").isJsonObject() ? body.getAsJsonObject("location") : null;
        r.created = server.now();
        reports.add(r);
        String promptId = server.nextId();
        prompts.put(promptId, a.id);
        return json("id", r.id, "illnessId", r.illnessId, "questionsPrompt", server.seed.questionsPrompt(promptId, server.baseUrl()));
    }

    /** Feeling well (FamilySelector): an open illness is marked better, anyone else gets a fine report. */
    JsonObject postWell(Account a, JsonObject body) {
        List<String> who = new ArrayList<>();
        if (bool(body, "user") || bool(body, "all")) who.add(null);
        if (bool(body, "all")) for (Child c : childrenOf(a.id)) who.add(c.id);
        else if (body.has("dependentIds") && body.get("dependentIds").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("dependentIds")) who.add(child(a.id, e.getAsString()).id);
        }
        if (who.isEmpty()) new Failures().check("dependentIds", "missing").throwIfAny();
        for (String dependentId : who) {
            Report last = latest(a.id, dependentId);
            if (last != null && !last.fine && last.better == null) {
                last.better = server.now();
            } else {
                Report r = new Report();
                r.id = server.nextId();
                r.accountId = a.id;
                r.dependentId = dependentId;
                r.fine = true;
                r.created = server.now();
                reports.add(r);
            }
        }
        JsonArray stillSick = new JsonArray();
        for (Child c : childrenOf(a.id)) if (isSick(a.id, c.id)) stillSick.add(c.id);
        return json("userSickStatus", isSick(a.id, null), "dependentSickStatuses", stillSick);
    }

    boolean isSick(String accountId, String dependentId) {
        Report r = latest(accountId, dependentId);
        return r != null && !r.fine && r.better == null;
    }

    /** CurrentReports: each person's latest report: ill now, or better or fine since the given time. */
    JsonObject currentReports(Account a, long wellSince) {
        JsonArray sick = new JsonArray(), fine = new JsonArray(), better = new JsonArray();
        List<String> people = new ArrayList<>();
        people.add(null);
        for (Child c : childrenOf(a.id)) people.add(c.id);
        for (String dependentId : people) {
            Report r = latest(a.id, dependentId);
            if (r == null) continue;
            if (r.fine) {
                if (r.created >= wellSince) fine.add(json("id", r.id, "userId", dependentId == null ? a.id : null,
                        "dependentId", dependentId, "timeCreated", String.valueOf(r.created)));
            } else if (r.better == null) {
                sick.add(reportWire(r));
            } else if (r.better >= wellSince) {
                better.add(reportWire(r));
            }
        }
        return json("sick", sick, "fine", fine, "better", better);
    }

    // Consents, absences, answers

    JsonObject consent(Account a, String dependentId) {
        return json("dependentId", dependentId, "given", dependentId == null ? a.consent : child(a.id, dependentId).consent);
    }

    JsonObject postConsent(Account a, JsonObject body) {
        String dependentId = str(body, "dependentId");
        boolean given = bool(body, "given");
        if (dependentId == null) a.consent = given;
        else child(a.id, dependentId).consent = given;
        consents.add(json("accountId", a.id, "dependentId", dependentId, "given", given, "time", server.now()));
        return json("success", true);
    }

    /** Tells the child's school about the absence: sent, queued or failed, as the school's data and the clock allow. */
    JsonObject postAbsence(Account a, JsonObject body) {
        Child c = child(a.id, str(body, "dependentId"));
        String illnessId = str(body, "illnessId"), day = str(body, "dayOffSchool");
        boolean knownIllness = false;
        for (Report r : reports) knownIllness |= r.accountId.equals(a.id) && c.id.equals(r.dependentId) && illnessId != null && illnessId.equals(r.illnessId);
        JsonObject school = server.seed.school(c.schoolId);
        new Failures().check("illnessId", knownIllness ? null : "unknown")
                .check("schoolId", school == null || !str(school, "id").equals(str(body, "schoolId")) ? "notTheChildsSchool" : null)
                .check("dayOffSchool", "today".equals(day) || "tomorrow".equals(day) ? null : "invalid").throwIfAny();
        LocalDate dayOff = server.seed.dayOff(school, day);
        String status = bool(school, "isBlocked") || dayOff == null ? "failed" : str(school, "absenceDelivery");
        Report report = latest(a.id, c.id);
        absences.add(json("id", server.nextId(), "illnessId", illnessId, "posted", String.valueOf(server.now()), "dependentId", c.id,
                "schoolId", str(school, "id"), "reporterId", a.id, "dayOffSchool", day, "latestSickReportText", report.text,
                "dateOffSchool", dayOff == null ? null : String.valueOf(dayOff.atStartOfDay(ZoneId.of(str(school, "timeZone"))).toInstant().toEpochMilli()),
                "status", status));
        return json("status", status);
    }

    /** Stores an AnswerSet against the prompt it answers, after checking the questions and options it names. */
    JsonObject postAnswers(Account a, JsonObject body) {
        String promptId = str(body, "questionsPromptId");
        Failures failures = new Failures().check("questionsPromptId", a.id.equals(prompts.get(promptId)) ? null : "unknown");
        if (body.has("answers") && body.get("answers").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("answers")) {
                JsonObject question = server.seed.question(str(e.getAsJsonObject(), "questionId"));
                failures.check("answers", question == null ? "unknownQuestion" : null);
                if (question == null || !e.getAsJsonObject().has("selectedOptionIds")) continue;
                List<String> options = new ArrayList<>();
                for (JsonElement o : question.getAsJsonArray("options")) options.add(o.isJsonObject() ? str(o.getAsJsonObject(), "id") : o.getAsString());
                for (JsonElement s : e.getAsJsonObject().getAsJsonArray("selectedOptionIds")) {
                    failures.check("answers", options.contains(s.getAsString()) ? null : "unknownOption");
                }
            }
        }
        failures.throwIfAny();
        JsonObject stored = body.deepCopy();
        stored.addProperty("accountId", a.id);
        stored.addProperty("time", server.now());
        answers.add(stored);
        return json("success", true);
    }

    // Devices

    JsonObject registerDevice(JsonObject body, String accountId) {
        String id = str(body, "deviceRegId");
        JsonObject device = devices.computeIfAbsent(id == null ? server.nextId() : id, k -> json("deviceRegId", k));
        device.addProperty("pushInfo", str(body, "pushInfo"));
        if (accountId != null) device.addProperty("accountId", accountId);
        return json("deviceRegId", str(device, "deviceRegId"), "pushInfo", str(device, "pushInfo"));
    }

    void linkDevice(String deviceRegId, String accountId) {
        JsonObject device = deviceRegId == null ? null : devices.get(deviceRegId);
        if (device != null) device.addProperty("accountId", accountId);
    }

    JsonObject log(JsonObject body, String accountId) {
        deviceLogs.add(json("deviceRegId", str(body, "deviceRegId"), "data", str(body, "data"), "accountId", accountId, "time", server.now()));
        return json("success", true);
    }
}
