/*
 * Robolectric tests of the JSON rules the app's shared Gson instance keeps: a typeId string picks
 * the Question subclass and an unknown one fails; MessageContent types map to numeric ids both
 * ways; and fields declared as a base type keep their concrete class through a CLASSNAME property.
 * The last test checks how a Dependent's profilePicInfo turns into a profile picture URL.
 */
package org.galtafen.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.galtafen.app.GaltafenApp;
import org.galtafen.model.messages.MessageContent;
import org.galtafen.model.questions.ChoiceQuestion;
import org.galtafen.model.questions.ConsentQuestion;
import org.galtafen.model.questions.Question;
import org.galtafen.model.questions.RangeQuestion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The JSON rules the state file and the server's answers rest on. */
@RunWith(RobolectricTestRunner.class)
public class ModelJsonTest {
    /** The one GaltafenApp.onCreate builds. */
    private final Gson gson = GaltafenApp.gson;

    /**
     * The fields are declared as the base types Person and HealthReport, so a round trip can only
     * restore Dependent and SickReport from type data kept in the JSON.
     */
    static class Kept {
        Person person;
        HealthReport report;
    }

    @Test
    public void questionTypeIdPicksTheQuestionClass() {
        // Gson's fromJson(String) reads leniently, which is why unquoted names and single-quoted
        // strings parse here.
        assertSame(ChoiceQuestion.class, gson.fromJson("{typeId:'choice',note:'n'}", Question.class).getClass());
        RangeQuestion range = (RangeQuestion) gson.fromJson("{typeId:'rangeChoice',suffix:'days'}", Question.class);
        assertEquals("days", range.suffix);
        assertSame(ConsentQuestion.class, gson.fromJson("{typeId:'consent'}", Question.class).getClass());
        try {
            // An unknown typeId must throw JsonParseException instead of yielding a plain Question
            // or null.
            gson.fromJson("{typeId:'essay'}", Question.class);
            fail("an unknown typeId is accepted");
        } catch (JsonParseException expected) {
        }
    }

    @Test
    public void messageTypesTravelAsTheirIds() {
        // ids[i] pairs with types[i]; for example 201 must read as ABSENCE and write back as 201.
        int[] ids = {101, 201, 301, 401};
        MessageContent.Type[] types = {MessageContent.Type.SIMPLE_TEXT, MessageContent.Type.ABSENCE,
                MessageContent.Type.SICK, MessageContent.Type.EMAIL};
        for (int i = 0; i < ids.length; i++) {
            MessageContent content = gson.fromJson("{typeId:" + ids[i] + ",text:'t'}", MessageContent.class);
            assertSame(types[i], content.typeId);
            JsonObject back = JsonParser.parseString(gson.toJson(content)).getAsJsonObject();
            assertEquals(ids[i], back.get("typeId").getAsInt());
        }
    }

    @Test
    public void personAndReportKeepTheirClassThroughTheStateFile() {
        Kept kept = new Kept();
        Dependent child = new Dependent();
        child.id = "d1";
        child.fullName = "Amy Pond";
        child.schoolId = "s1";
        kept.person = child;
        SickReport report = new SickReport();
        report.id = "r1";
        report.text = "headache";
        kept.report = report;

        String json = gson.toJson(kept);
        JsonObject tree = JsonParser.parseString(json).getAsJsonObject();
        // CLASSNAME holds the fully qualified name of the concrete class.
        assertEquals(Dependent.class.getName(), tree.getAsJsonObject("person").get("CLASSNAME").getAsString());

        Kept back = gson.fromJson(json, Kept.class);
        assertTrue(back.person instanceof Dependent);
        assertEquals("s1", ((Dependent) back.person).schoolId);
        assertEquals("Amy Pond", back.person.fullName);
        assertTrue(back.report instanceof SickReport);
        assertEquals("headache", ((SickReport) back.report).text);
    }

    @Test
    public void profileUrlFollowsThePictureInfo() {
        Dependent child = new Dependent();
        child.id = "d7";
        // With no picture info the URL is the empty string.
        assertEquals("", child.getProfileUrl(RuntimeEnvironment.getApplication()));
        // A "1:" prefix gives a Facebook-style URL that ends in the number after the colon, here
        // 12345.png.
        child.profilePicInfo = "1:12345";
        String facebook = child.getProfileUrl(RuntimeEnvironment.getApplication());
        assertTrue(facebook, facebook.startsWith("https://"));
        assertTrue(facebook, facebook.contains("/image/facebook/"));
        assertTrue(facebook, facebook.contains("c_fill") && facebook.contains("g_face"));
        assertTrue(facebook, facebook.endsWith("/12345.png"));
        // A "2:" prefix treats the number as a version, giving /v1500000000/ followed by the
        // child's id, d7.png.
        child.profilePicInfo = "2:1500000000";
        String uploaded = child.getProfileUrl(RuntimeEnvironment.getApplication());
        assertTrue(uploaded, uploaded.endsWith("/v1500000000/d7.png"));
    }
}
