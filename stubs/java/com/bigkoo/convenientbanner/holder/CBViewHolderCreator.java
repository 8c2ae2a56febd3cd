// Stand-in for ConvenientBanner's com.bigkoo.convenientbanner.holder.CBViewHolderCreator: makes a Holder for each page.
package com.bigkoo.convenientbanner.holder;

public interface CBViewHolderCreator<H> {
    H createHolder();
}
