/*
 * Generated ButterKnife binder that looks up the view with id diceSetRollGridView in the source
 * and assigns it to the activity's gridView field. Binding fails if that view is missing, and
 * unbind sets the field back to null.
 */
package org.fenbelia.studios.customimagedice.activity.roll;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import org.fenbelia.studios.customimagedice.R;

public class DiceSetRollActivity$$ViewBinder<T extends org.fenbelia.studios.customimagedice.activity.roll.DiceSetRollActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.diceSetRollGridView, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.diceSetRollGridView, "field 'gridView'");
  }

  @Override public void unbind(final T target) {
    target.gridView = null;
  }
}
