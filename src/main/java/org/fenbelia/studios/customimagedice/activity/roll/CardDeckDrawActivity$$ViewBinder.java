/*
 * Fills the four view fields of CardDeckDrawActivity by looking up their ids in the given source.
 * findRequiredView fails if an id is missing from the layout, so both the left-handed and normal
 * layouts must contain all four views. unbind clears the same fields so the activity no longer
 * holds the views.
 */
package org.fenbelia.studios.customimagedice.activity.roll;

import butterknife.ButterKnife;

import org.fenbelia.studios.customimagedice.R;

public class CardDeckDrawActivity$$ViewBinder<T extends CardDeckDrawActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    // Each lookup passes the field description so a missing view can be named in the failure.
    target.currentCardView = finder.castView(finder.findRequiredView(source, R.id.currentCardView, "field 'currentCardView'"), R.id.currentCardView, "field 'currentCardView'");
    target.noCurrentCardTextView = finder.castView(finder.findRequiredView(source, R.id.noCurrentCard, "field 'noCurrentCardTextView'"), R.id.noCurrentCard, "field 'noCurrentCardTextView'");
    target.noCardsText = finder.castView(finder.findRequiredView(source, R.id.noCardsText, "field 'noCardsText'"), R.id.noCardsText, "field 'noCardsText'");
    target.cardsInHandView = finder.castView(finder.findRequiredView(source, R.id.cardsInHandView, "field 'cardsInHandView'"), R.id.cardsInHandView, "field 'cardsInHandView'");
  }

  @Override
  public void unbind(T target) {
    target.currentCardView = null;
    target.noCurrentCardTextView = null;
    target.noCardsText = null;
    target.cardsInHandView = null;
  }
}
