package ru.noties.jlatexmath.android;

public final class R {
    private R() {}

    public static final class attr {

        /**
         * @attr name jlmv_alignHorizontal
         */
        public static final int jlmv_alignHorizontal = 2130968814;

        /**
         * @attr name jlmv_alignVertical
         */
        public static final int jlmv_alignVertical = 2130968815;

        /**
         * @attr name jlmv_background
         */
        public static final int jlmv_background = 2130968816;

        /**
         * @attr name jlmv_latex
         */
        public static final int jlmv_latex = 2130968817;

        /**
         * @attr name jlmv_textColor
         */
        public static final int jlmv_textColor = 2130968818;

        /**
         * @attr name jlmv_textSize
         */
        public static final int jlmv_textSize = 2130968819;

        private attr() {}
    }

    public static final class id {
        public static final int center = 2131296379;
        public static final int end = 2131296424;
        public static final int start = 2131296674;

        private id() {}
    }

    public static final class styleable {

        /**
         * Attributes that can be used with a JLatexMathView.
         * <p>Includes the following declare-styleable elements:
         * <ul>
         * <li>{@link #JLatexMathView_jlmv_alignHorizontal jlmv_alignHorizontal}</li>
         * <li>{@link #JLatexMathView_jlmv_alignVertical jlmv_alignVertical}</li>
         * <li>{@link #JLatexMathView_jlmv_background jlmv_background}</li>
         * <li>{@link #JLatexMathView_jlmv_latex jlmv_latex}</li>
         * <li>{@link #JLatexMathView_jlmv_textColor jlmv_textColor}</li>
         * <li>{@link #JLatexMathView_jlmv_textSize jlmv_textSize}</li>
         * </ul>
         *
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_alignHorizontal
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_alignVertical
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_background
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_latex
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_textColor
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_textSize
         */
        public static final int[] JLatexMathView = {
                0x7f0400ee, 0x7f0400ef, 0x7f0400f0, 0x7f0400f1,
                0x7f0400f2, 0x7f0400f3
        };

        /**
         * <p>This symbol is the offset where the {@link ru.noties.jlatexmath.android.R.attr#jlmv_alignHorizontal}
         * attribute's value can be found in the {@link #JLatexMathView} array.
         *
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_alignHorizontal
         */
        public static final int JLatexMathView_jlmv_alignHorizontal = 0;

        /**
         * <p>This symbol is the offset where the {@link ru.noties.jlatexmath.android.R.attr#jlmv_alignVertical}
         * attribute's value can be found in the {@link #JLatexMathView} array.
         *
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_alignVertical
         */
        public static final int JLatexMathView_jlmv_alignVertical = 1;

        /**
         * <p>This symbol is the offset where the {@link ru.noties.jlatexmath.android.R.attr#jlmv_background}
         * attribute's value can be found in the {@link #JLatexMathView} array.
         *
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_background
         */
        public static final int JLatexMathView_jlmv_background = 2;

        /**
         * <p>This symbol is the offset where the {@link ru.noties.jlatexmath.android.R.attr#jlmv_latex}
         * attribute's value can be found in the {@link #JLatexMathView} array.
         *
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_latex
         */
        public static final int JLatexMathView_jlmv_latex = 3;

        /**
         * <p>This symbol is the offset where the {@link ru.noties.jlatexmath.android.R.attr#jlmv_textColor}
         * attribute's value can be found in the {@link #JLatexMathView} array.
         *
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_textColor
         */
        public static final int JLatexMathView_jlmv_textColor = 4;

        /**
         * <p>This symbol is the offset where the {@link ru.noties.jlatexmath.android.R.attr#jlmv_textSize}
         * attribute's value can be found in the {@link #JLatexMathView} array.
         *
         * @attr ref ru.noties.jlatexmath.android.R.styleable#JLatexMathView_jlmv_textSize
         */
        public static final int JLatexMathView_jlmv_textSize = 5;

        private styleable() {}
    }
}
