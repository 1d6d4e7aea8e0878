/*
 * Checks rows of an int matrix: whether two rows hold the same values, and whether one row is all
 * zeros.
 */
package com.symebex.utils;

/**
 * this class provides several utils for calculating some results
 * on matrices
 */
public class UtilsMatrix {

    public static boolean matrixRowsAreEqual(int[][] matrix, int row1, int row2) {
        // Compares across row1's length, so row2 must be at least as long; an empty row1 counts as
        // equal.
        for (int nn = 0; nn < matrix[row1].length; ++nn) {
            if (matrix[row1][nn] != matrix[row2][nn]) {
                return false;
            }
        }
        return true;
    }

    public static boolean matrixRowIsZero(int[][] matrix, int row) {
        for (int nn = 0; nn < matrix[row].length; ++nn) {
            if (matrix[row][nn] != 0) {
                return false;
            }
        }
        return true;
    }

}
