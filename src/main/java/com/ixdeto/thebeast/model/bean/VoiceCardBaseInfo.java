/*
 * Nests two titled lists of text-and-icon clauses, process and reminder, both of the same
 * Remainder type.
 */
package com.ixdeto.thebeast.model.bean;

public class VoiceCardBaseInfo {
    public Remainder process;
    public Remainder reminder;

    public static class Clause {
        public String text;
        public String icon;
    }

    public static class Remainder {
        public Clause[] clauses;
        public String title;
    }
}
