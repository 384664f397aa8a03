/*
 * Names the array resource ids that the app.collage screens read: one font list and, for each of
 * sixteen number suffixes, a defaults array, a labels array and a values array. Each field copies
 * its id from this package's R when the class is first used.
 */
package app.collage;

/**
 * Array id constants of the app.collage screens, taken from the R class.
 */
public final class ArrayRes {
    public static final int N = R.array.preloaded_fonts;
    /**
     * The suffixes are 1, 2, 3, 4, 5, 6, 7, 11, 21, 31, 32, 33, 41, 51, 71 and 101, each with
     * exactly one defaults, labels and values entry; fields are sorted as text, so 101 sits
     * between 1 and 11.
     */
    public static final int random_ops_defaults_1 = R.array.random_ops_defaults_1;
    /**
     * random_ops_defaults_101 is a different resource from random_ops_defaults_1 and _11; the
     * number is part of the name, not an index.
     */
    public static final int random_ops_defaults_101 = R.array.random_ops_defaults_101;
    public static final int random_ops_defaults_11 = R.array.random_ops_defaults_11;
    public static final int random_ops_defaults_2 = R.array.random_ops_defaults_2;
    public static final int random_ops_defaults_21 = R.array.random_ops_defaults_21;
    public static final int random_ops_defaults_3 = R.array.random_ops_defaults_3;
    public static final int random_ops_defaults_31 = R.array.random_ops_defaults_31;
    /**
     * 31, 32 and 33 are three separate suffixes, not one, and each has its own three arrays.
     */
    public static final int random_ops_defaults_32 = R.array.random_ops_defaults_32;
    public static final int random_ops_defaults_33 = R.array.random_ops_defaults_33;
    public static final int random_ops_defaults_4 = R.array.random_ops_defaults_4;
    public static final int random_ops_defaults_41 = R.array.random_ops_defaults_41;
    public static final int random_ops_defaults_5 = R.array.random_ops_defaults_5;
    public static final int random_ops_defaults_51 = R.array.random_ops_defaults_51;
    public static final int random_ops_defaults_6 = R.array.random_ops_defaults_6;
    public static final int random_ops_defaults_7 = R.array.random_ops_defaults_7;
    public static final int random_ops_defaults_71 = R.array.random_ops_defaults_71;
    /**
     * The labels group repeats the same sixteen suffixes, in the same order as the defaults group
     * above.
     */
    public static final int random_ops_labels_1 = R.array.random_ops_labels_1;
    public static final int random_ops_labels_101 = R.array.random_ops_labels_101;
    public static final int random_ops_labels_11 = R.array.random_ops_labels_11;
    public static final int random_ops_labels_2 = R.array.random_ops_labels_2;
    public static final int random_ops_labels_21 = R.array.random_ops_labels_21;
    public static final int random_ops_labels_3 = R.array.random_ops_labels_3;
    public static final int random_ops_labels_31 = R.array.random_ops_labels_31;
    public static final int random_ops_labels_32 = R.array.random_ops_labels_32;
    public static final int random_ops_labels_33 = R.array.random_ops_labels_33;
    public static final int random_ops_labels_4 = R.array.random_ops_labels_4;
    public static final int random_ops_labels_41 = R.array.random_ops_labels_41;
    public static final int random_ops_labels_5 = R.array.random_ops_labels_5;
    public static final int random_ops_labels_51 = R.array.random_ops_labels_51;
    public static final int random_ops_labels_6 = R.array.random_ops_labels_6;
    public static final int random_ops_labels_7 = R.array.random_ops_labels_7;
    public static final int random_ops_labels_71 = R.array.random_ops_labels_71;
    /**
     * For any suffix, the defaults, labels and values fields differ only in the word between
     * random_ops_ and the number; apart from N, every field has the same name as its resource, so
     * a field can be found from the resource name.
     */
    public static final int random_ops_values_1 = R.array.random_ops_values_1;
    public static final int random_ops_values_101 = R.array.random_ops_values_101;
    public static final int random_ops_values_11 = R.array.random_ops_values_11;
    public static final int random_ops_values_2 = R.array.random_ops_values_2;
    public static final int random_ops_values_21 = R.array.random_ops_values_21;
    public static final int random_ops_values_3 = R.array.random_ops_values_3;
    public static final int random_ops_values_31 = R.array.random_ops_values_31;
    public static final int random_ops_values_32 = R.array.random_ops_values_32;
    public static final int random_ops_values_33 = R.array.random_ops_values_33;
    public static final int random_ops_values_4 = R.array.random_ops_values_4;
    public static final int random_ops_values_41 = R.array.random_ops_values_41;
    public static final int random_ops_values_5 = R.array.random_ops_values_5;
    public static final int random_ops_values_51 = R.array.random_ops_values_51;
    public static final int random_ops_values_6 = R.array.random_ops_values_6;
    public static final int random_ops_values_7 = R.array.random_ops_values_7;
    public static final int random_ops_values_71 = R.array.random_ops_values_71;
}
