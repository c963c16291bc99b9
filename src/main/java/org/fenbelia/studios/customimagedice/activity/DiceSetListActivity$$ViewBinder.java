/*
 * Binds the dice set list view into DiceSetListActivity and routes its item taps and long presses
 * to the activity's handlers, passing on only the row position.
 */
package org.fenbelia.studios.customimagedice.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import org.fenbelia.studios.customimagedice.R;

// Generated code from Butter Knife. Do not modify!
public class DiceSetListActivity$$ViewBinder<T extends DiceSetListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the layout has no view with this id, so
    // the field and both listeners are only set when the view exists.
    view = finder.findRequiredView(source, R.id.diceSetListView, "field 'diceSetListView', method 'diceSetListOnItemClick', and method 'diceSetListOnItemLongClick'");
    target.diceSetListView = finder.castView(view, R.id.diceSetListView, "field 'diceSetListView'");
    ((AdapterView<?>) view).setOnItemClickListener(
      new AdapterView.OnItemClickListener() {
        @Override public void onItemClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          target.diceSetListOnItemClick(position);
        }
      });
    ((AdapterView<?>) view).setOnItemLongClickListener(
      new AdapterView.OnItemLongClickListener() {
        @Override public boolean onItemLongClick(
          AdapterView<?> parent,
          View itemView,
          int position,
          long id
        ) {
          // The activity's return value decides whether the long press is consumed, and
          // DiceSetListActivity always returns true.
          return target.diceSetListOnItemLongClick(position);
        }
      });
  }

  @Override public void unbind(T target) {
    // Clearing the field drops the activity's reference to the view.
    target.diceSetListView = null;
  }
}
