package app.activity;

import java.util.ArrayList;

import org.galtafen.model.AbsenceGuidance;
import typeinfo.TypeHolder;

/**
 * Captures the generic list type used to deserialize absence guidance.
 */
class AbsenceGuidanceListType extends
		TypeHolder<ArrayList<AbsenceGuidance>> {
}
