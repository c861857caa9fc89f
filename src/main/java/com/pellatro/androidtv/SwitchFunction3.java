package com.pellatro.androidtv;

import com.pellatro.androidtv.activities.EpisodePlayerActivity;
import com.pellatro.androidtv.models.EpisodeModel;

public final class SwitchFunction3 implements kotlin.jvm.functions.Function3 {
  public final /* synthetic */ int caseIndex;

  public final /* synthetic */ Object receiver;

  public /* synthetic */ SwitchFunction3(int caseIndex, Object receiver) {
    this.caseIndex = caseIndex;
    this.receiver = receiver;
  }

  @Override
  public final Object invoke(Object p0, Object p1, Object p2) {
    int i = this.caseIndex;
    Object target = this.receiver;
    switch (i) {
      case 0:
        return ((LiveViewFragment) target).onCategoryClick(((com.pellatro.androidtv.models.CategoryModel) p0), ((java.lang.Integer) p1), ((java.lang.Boolean) p2));

      case 1:
        return ((EpisodePlayerActivity) target).handleEpisodeSelection(((EpisodeModel) p0), ((java.lang.Integer) p1), ((java.lang.Boolean) p2));

      case 2:
        return ((com.pellatro.androidtv.activities.SeriesInfoActivity) target).onEpisodeConfirmed(((com.pellatro.androidtv.models.EpisodeModel) p0), ((java.lang.Integer) p1), ((java.lang.Boolean) p2));

      case 3:
        return ((com.pellatro.androidtv.dlgfragment.LiveChannelDlgFragment) target).onGroupSelected(((com.pellatro.androidtv.models.CategoryModel) p0), ((java.lang.Integer) p1), ((java.lang.Boolean) p2));

      default:
        return ((com.pellatro.androidtv.dlgfragment.PackageDlgFragment) target).onPackageClicked(((com.pellatro.androidtv.models.AppInfoModel.PackageModel) p0), ((java.lang.Integer) p1), ((java.lang.Boolean) p2));

    }

  }
}
