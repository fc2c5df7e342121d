package app.data;

import java.util.ArrayList;

import org.galtafen.model.Dependent;

/**
 * Created only so its field b can serve as the response Type for dependent lists.
 */
class DependentListType extends t7.a_2<ArrayList<Dependent>> {

  public DependentListType() {
  }

}
