// Stand-in for pdfjet's TextColumn, which the served pdfjet 5.75 lacks: holds the column's
// rotation and line and paragraph spacing, the members the app calls (it adds no paragraphs and
// draws none).
package com.pdfjet;

public class TextColumn {
    private final int rotate;
    private float spaceBetweenLines;
    private float spaceBetweenParagraphs;

    /** rotate: the column's rotation in degrees (0, 90, 180 or 270). */
    public TextColumn(int rotate) {
        this.rotate = rotate;
    }

    public void setSpaceBetweenLines(float spaceBetweenLines) {
        this.spaceBetweenLines = spaceBetweenLines;
    }

    public void setSpaceBetweenParagraphs(float spaceBetweenParagraphs) {
        this.spaceBetweenParagraphs = spaceBetweenParagraphs;
    }
}
