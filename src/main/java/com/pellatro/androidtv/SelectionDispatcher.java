/*
 * Routes a three-argument callback (item, position, flag) to one of five screens' handlers, chosen
 * by caseIndex. It casts the receiver and the item to the types that handler takes and returns
 * whatever the handler returns.
 */
package com.pellatro.androidtv;

import com.pellatro.androidtv.activities.EpisodePlayerActivity;
import com.pellatro.androidtv.activities.SeriesInfoActivity;
import com.pellatro.androidtv.dlgfragment.LiveChannelDlgFragment;
import com.pellatro.androidtv.dlgfragment.PackageDlgFragment;
import com.pellatro.androidtv.models.AppInfoModel;
import com.pellatro.androidtv.models.CategoryModel;
import com.pellatro.androidtv.models.EpisodeModel;

import kotlin.jvm.functions.Function3;

public final class SelectionDispatcher implements Function3 {
  /**
   * Picks the branch in invoke: 0 to 3 each name one handler, and any other value goes to the
   * PackageDlgFragment branch.
   */
  public final int caseIndex;

  /**
   * Must be an instance of the class that caseIndex selects, otherwise the cast in invoke throws
   * ClassCastException.
   */
  public final Object receiver;

  public SelectionDispatcher(int caseIndex, Object receiver) {
    this.caseIndex = caseIndex;
    this.receiver = receiver;
  }

  @Override
  public final Object invoke(Object item, Object position, Object flag) {
    switch (caseIndex) {
      case 0:
        return ((LiveViewFragment) receiver).onCategoryClick((CategoryModel) item, (Integer) position, (Boolean) flag);

      case 1:
        return ((EpisodePlayerActivity) receiver).handleEpisodeSelection((EpisodeModel) item, (Integer) position, (Boolean) flag);

      case 2:
        return ((SeriesInfoActivity) receiver).onEpisodeConfirmed((EpisodeModel) item, (Integer) position, (Boolean) flag);

      case 3:
        return ((LiveChannelDlgFragment) receiver).onGroupSelected((CategoryModel) item, (Integer) position, (Boolean) flag);

      default:
        return ((PackageDlgFragment) receiver).onPackageClicked((AppInfoModel.PackageModel) item, (Integer) position, (Boolean) flag);

    }

  }
}
