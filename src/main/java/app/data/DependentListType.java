package app.data;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.galtafen.model.Dependent;

/**
 * Created only so its getType() can serve as the response Type for dependent lists.
 */
class DependentListType extends TypeToken<ArrayList<Dependent>> {

  public DependentListType() {
  }

}
