/*
 * Builds a card page for each item on demand and keeps each position's live card in views, so
 * CardAdapter callers can reach a page's CardView by position. destroyItem clears that slot again,
 * and the card itself serves as the page key. One click callback, if set, receives the position of
 * the tapped card.
 */
package com.ralrolix.goodboy.card;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolix.goodboy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages cards, one CardView per CardItem; a tap on a card reports its position.
 */
public class CardPagerAdapter extends PagerAdapter implements CardAdapter {

    public interface ItemClickCallBack {
        void onItemClick(int p);
    }

    private final List<CardItem> items;
    /**
     * Same length as items from construction on, so views.set can use any page position. The item
     * count must not change after the adapter is built.
     */
    private final List<CardView> views = new ArrayList<>();
    private ItemClickCallBack clickCallBack;
    /**
     * 0 until the first card is inflated; after that, the elevation of the last card made.
     */
    private float baseElevation;

    public CardPagerAdapter(List<CardItem> items) {
        this.items = items;
        for (int i = 0; i < items.size(); i++) {
            views.add(null);
        }
    }

    public void setClickCallBack(ItemClickCallBack clickCallBack) {
        this.clickCallBack = clickCallBack;
    }

    @Override
    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public CardView getCardViewAt(int position) {
        return views.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the card itself, so the key and the view are the same object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        CardView card = (CardView) LayoutInflater.from(container.getContext()).inflate(R.layout.card_item, container, false);
        container.addView(card);
        CardItem item = items.get(position);
        ((TextView) card.findViewById(R.id.card_title_tv)).setText(item.getTitle());
        ((TextView) card.findViewById(R.id.card_text_tv)).setText(item.getText());
        ((TextView) card.findViewById(R.id.card_time_tv)).setText(item.getTime());
        ((TextView) card.findViewById(R.id.card_content_tv)).setText(item.getContent());
        ((SimpleDraweeView) card.findViewById(R.id.card_image)).setImageURI(Uri.parse(item.getImage()));
        baseElevation = card.getCardElevation();
        card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickCallBack != null) {
                    clickCallBack.onItemClick(position);
                }
            }
        });
        views.set(position, card);
        return card;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // After this, getCardViewAt returns null for that position until the page is built again.
        views.set(position, null);
    }
}
