/*
 * Ranks candidate columns for an OCR cell by how closely their names match the cell's text.
 * setBestMatches orders the columns by the edit distance from distance, comparing both strings in
 * lower case, and stores the closest ones on the cell. distance counts insertions, deletions,
 * substitutions and swaps of two adjacent characters.
 */
package com.solrania.snapnload.extraction;

import android.util.Pair;

import com.solrania.snapnload.ocr.model.CellDataModel;
import com.solrania.snapnload.ocr.model.ColumnClass;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

class StringSimilarityUtil {

    private StringSimilarityUtil() {
    }


    public static void setBestMatches(CellDataModel cell, List<ColumnClass> columns, int noOfMatches) {
        if (columns == null) return;
        // Equal distances compare as greater instead of zero, so columns that tie are all kept in
        // the set rather than dropped as duplicates.
        Set<Pair<ColumnClass, Byte>> set = new TreeSet<>((lhs, rhs) ->
                {
                    double leftEditDist = distance(lhs.first.name.toLowerCase(), cell.value.toLowerCase());
                    double rightEditDist = distance(rhs.first.name.toLowerCase(), cell.value.toLowerCase());
                    if (leftEditDist == rightEditDist) {
                        //Internally negative values means less-than, 0 means equal, and positive numbers means greater-than.
                        return 1;
                    } else {
                        return Double.compare(leftEditDist, rightEditDist);
                    }
                }
        );
        for (int i = 0; i < columns.size(); i++) {
            set.add(new Pair<>(columns.get(i), (byte) i));
        }
        Iterator<Pair<ColumnClass, Byte>> iterator = set.iterator();
        LinkedList<ColumnClass> columnClassLinkedList = new LinkedList<>();
        // Takes the first noOfMatches by ascending distance: for cell "Amount" with columns
        // "amount" (distance 0) and "account" (distance 2) and one match, the list is [amount]. A
        // zero count gives an empty list, and a null column list leaves cell.matches unchanged.
        for (int i = 0; i < noOfMatches && iterator.hasNext(); i++) {
            Pair<ColumnClass, Byte> byteColumnClassPair = iterator.next();
            columnClassLinkedList.add(byteColumnClassPair.first);
        }

        cell.matches = columnClassLinkedList;
    }

    public static double distance(String s1, String s2) {
        if (s1 == null) {
            throw new NullPointerException("s1 must not be null");
        }
        if (s2 == null) {
            throw new NullPointerException("s2 must not be null");
        }

        if (s1.equals(s2)) return 0;
        int n = s1.length(); // length of s1
        int m = s2.length(); // length of s2
        // An empty string is as far from the other as that string's length; for example, "cat" to
        // "" gives 3.
        if (n == 0) return m;
        if (m == 0) return n;

        int[][] d = (int[][]) Array.newInstance(int.class, n + 2, m + 2); // cost matrix

        for (int i = 0; i <= n; i++) d[i][0] = i;
        for (int j = 0; j <= m; j++) d[0][j] = j;

        for (int i = 1; i <= n; i++) {
            for (int j = 1; j <= m; j++) {
                int cost = s1.charAt(i - 1) == s2.charAt(j - 1) ? 0 : 1;
                // minimum of cell to the left+1, to the top+1, diagonally left and up +cost
                d[i][j] = min(d[i - 1][j - 1] + cost, d[i][j - 1] + 1, d[i - 1][j] + 1);

                // transposition of two adjacent characters
                if (i > 1 && j > 1 && s1.charAt(i - 1) == s2.charAt(j - 2) && s1.charAt(i - 2) == s2.charAt(j - 1)) {
                    // Lets a swap cost one step: "ab" to "ba" reaches 2 through the plain steps,
                    // but d[0][0] plus cost 1 gives 1.
                    d[i][j] = Math.min(d[i][j], d[i - 2][j - 2] + cost);
                }
            }
        }

        return d[n][m];
    }

    private static int min(int a, int b, int c) {
        return Math.min(a, Math.min(b, c));
    }
}
