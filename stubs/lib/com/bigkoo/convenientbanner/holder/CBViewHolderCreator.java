package com.bigkoo.convenientbanner.holder;

/**
 * Stand-in for ConvenientBanner 2.0.x's CBViewHolderCreator: makes one Holder per page.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
