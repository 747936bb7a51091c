/*
 * Lists the two policy kinds; PolicyActivity sends a kind's name as its extra.
 */
package com.fenvaza.mallcomm.Policies;

public class PolicyContent {
    public enum Type {
        TermsAndConditions, PrivacyPolicy
    }
}
