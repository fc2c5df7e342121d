/*
 * Gson-mapped list of validation failures, one per field.
 */
package org.galtafen.model;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ValidationFailure {

    public class Failure {
        @SerializedName("field")
        public String field;

        @SerializedName("fieldCode")
        public String fieldCode;

        @SerializedName("code")
        private String code;

        /**
         * Without a code, joins field and fieldCode with a colon: "email" and "missing" give
         * "email:missing", and a null part prints as "null".
         */
        public String getCode() {
            return code == null ? field + ":" + fieldCode : code;
        }
    }

    @SerializedName("failures")
    public List<Failure> failures;

}
