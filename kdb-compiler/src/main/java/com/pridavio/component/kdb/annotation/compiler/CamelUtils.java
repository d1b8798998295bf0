/*
 * Turns an underscore-separated column name into camel case by capitalizing the first letter of
 * each nonempty part and joining the parts; the lower-case form then lowers only the first letter
 * of that result.
 */
package com.pridavio.component.kdb.annotation.compiler;

/**
 * 列名转驼峰，如 user_name -> UserName / userName
 */
public class CamelUtils {

    public static String camelNameUpperCase(String name) {
        StringBuilder sb = new StringBuilder();
        for (String word : name.split("_")) {
            // Empty parts from doubled or leading underscores are skipped, and the rest of each
            // part is left as is, so "user__NAME" gives "UserNAME".
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return sb.toString();
    }

    public static String camelNameLowerCase(String name) {
        String upper = camelNameUpperCase(name);
        // An empty result, for example from "" or "___", is returned as is, because charAt(0)
        // would throw on it.
        return upper.isEmpty() ? upper : Character.toLowerCase(upper.charAt(0)) + upper.substring(1);
    }
}
