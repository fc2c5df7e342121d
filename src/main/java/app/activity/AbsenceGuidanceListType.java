package app.activity;

import java.util.ArrayList;

import org.galtafen.model.AbsenceGuidance;
import com.google.gson.reflect.TypeToken;

/**
 * Captures the generic list type used to deserialize absence guidance.
 */
class AbsenceGuidanceListType extends
		TypeToken<ArrayList<AbsenceGuidance>> {
}
