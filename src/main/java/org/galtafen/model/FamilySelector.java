/*
 * Gson-mapped choice of family members: all of them, the user, or a list of dependent ids. The
 * flags are primitive booleans behind Boolean accessors, so getters never return null, while
 * passing null to a setter throws NullPointerException on unboxing.
 */
package org.galtafen.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FamilySelector {
    @SerializedName("all")
    private boolean all;
    @SerializedName("user")
    private boolean user;
    @SerializedName("dependentIds")
    public List<String> dependentIds;

    public Boolean getAll() {
        return this.all;
    }

    public void setAll(Boolean all) {
        this.all = all;
    }

    public Boolean getUser() {
        return this.user;
    }

    public void setUser(Boolean user) {
        this.user = user;
    }
}
