package org.galtafen.activities;

import java.util.ArrayList;

import org.galtafen.model.School;

import com.google.gson.reflect.TypeToken;

/**
 * Captures the generic type ArrayList&lt;School&gt;.
 */
class SchoolListTypeToken extends TypeToken<ArrayList<School>> {}
