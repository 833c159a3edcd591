package com.solrania.snapnload.ocr.model;

/**
 * A pair whose two values can be replaced. Equality is identity, so a pair changed while it sits
 * in a HashSet is still found there.
 */
public class MutablePair<L, R> {
    private L left;
    private R right;

    public MutablePair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public void setLeft(L left) {
        this.left = left;
    }

    public R getRight() {
        return right;
    }

    public void setRight(R right) {
        this.right = right;
    }
}
