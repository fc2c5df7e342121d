package app.inbox;

import java.util.ArrayList;

import org.galtafen.model.Dependent;

/**
 * Its getType() is passed to ApiRequest when dependents are loaded, and ResultTask mode 0 expects a
 * List back.
 */
class DependentListType extends com.google.gson.reflect.TypeToken<ArrayList<Dependent>> {
}
