package com.android.devicecontrol.ui.helpscreen;

import com.android.devicecontrol.ui.models.Card;

import java.util.List;

/**
 * One row of the Help & Support screen: a section title and its cards.
 */
public class CardListRow {
    private final String title;
    /**
     * Kept as given, not copied. The fragment changes isSelected on these cards in place and
     * redraws.
     */
    private final List<Card> cards;

    public CardListRow(String title, List<Card> cards) {
        this.title = title;
        this.cards = cards;
    }

    public String getTitle() {
        return title;
    }

    public List<Card> getCards() {
        return cards;
    }
}
