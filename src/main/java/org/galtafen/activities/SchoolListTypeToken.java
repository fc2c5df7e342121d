package org.galtafen.activities;

import java.util.ArrayList;

import org.galtafen.model.School;

import types.GenericTypeHolder;

/**
 * Captures the generic type ArrayList&lt;School&gt;.
 */
class SchoolListTypeToken extends GenericTypeHolder<ArrayList<School>> {}
