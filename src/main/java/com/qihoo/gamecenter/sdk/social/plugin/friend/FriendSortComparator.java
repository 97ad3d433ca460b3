/*
 * Orders friend JSON objects for sorting. Entries are grouped by their otherfriend string in
 * descending order, and entries with the same flag are ordered by nickname using a Chinese-locale
 * Collator.
 */
package com.qihoo.gamecenter.sdk.social.plugin.friend;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONObject;

final class FriendSortComparator
        implements Comparator
{
    FriendSortComparator(InviteAvailableListTask task) {
    }

    @Override
    public final int compare(Object objectA, Object objectB) {
        int compareResult = 0;

        JSONObject friendA = (JSONObject)objectA;

        JSONObject friendB = (JSONObject)objectB;

        String otherFlagA = null;
        String otherFlagB = null;
        otherFlagA = friendA.optString("otherfriend", "0");
        otherFlagB = friendB.optString("otherfriend", "0");
        if (otherFlagA == null) {
            compareResult = 1;
        } else if (otherFlagB == null) {
            compareResult = -1;
        } else if (otherFlagA.equals(otherFlagB)) {
            String nickA = null;
            String nickB = null;
            nickA = friendA.optString("nick", "");
            nickB = friendB.optString("nick", "");
            // A new Collator instance is obtained on each comparison. A missing nick compares as
            // the empty string, which sorts before any non-empty name.
            compareResult = Collator.getInstance(Locale.CHINA).compare(nickA, nickB);
        } else {
            // The operands are swapped to get descending order, so "1" sorts before "0", and a
            // missing flag counts as "0".
            compareResult = otherFlagB.compareTo(otherFlagA);
        }

        return compareResult;
    }
}
