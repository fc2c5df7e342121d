package org.galtafen.model;

import java.util.List;

import q7.SerialName;

public class ValidationFailure {

    public class Failure {
        @SerialName("field")
        public String field;

        @SerialName("fieldCode")
        public String fieldCode;

        @SerialName("code")
        private String code;

        public String getCode() {
            // Without a code, builds field:fieldCode, e.g. "email:missing"; a null part prints as
            // "null".
            return code == null ? field + ":" + fieldCode : code;
        }
    }

    @SerialName("failures")
    public List<Failure> failures;

}
