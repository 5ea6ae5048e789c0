/*
 * Fills an introduction panel of eight text views from an album. bindAlbumInfo finds each view by
 * id under the given root and picks one of fourteen layouts from the album's rating. It then sets
 * formatted label text and the visibility of each row. clearIntroduction empties and hides all
 * eight views. The two methods share no state except the views themselves, so the visibility one
 * method leaves is what the other starts from. Every row's text is built by
 * TextUtil.getFormattedString from a string resource and one or two album values.
 */
package com.letv.sdk.kaixun.video.play;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.letv.sdk.kaixun.video.R;
import com.letv.sdk.kaixun.video.play.bean.AlbumNew;
import com.letv.sdk.kaixun.video.play.utils.TextUtil;

/**
 * Has no fields, so all work happens in the two static methods on the views passed to them.
 */
public class IntroductionBuilder {

    /**
     * Binds album fields to the eight introduction views, choosing the layout by
     * album.getRating(). Each case sets text on the rows it uses and hides unused rows with GONE.
     * All views are set back to VISIBLE before the case runs, so a row hidden by an earlier bind
     * or by clearIntroduction is shown again when the new layout uses it.
     */
    public static void bindAlbumInfo(AlbumNew album, View v) {
        // A null album or root returns without changing anything. Otherwise v must contain all
        // eight ids below, because each lookup is cast and used without a null check.
        if (album == null || v == null) return;

        // The views are looked up again on every call, because nothing is cached and each call may
        // get a different root.
        TextView title = (TextView) v.findViewById(R.id.introduction_title);
        TextView score = (TextView) v.findViewById(R.id.introduction_score);
        TextView info01 = (TextView) v.findViewById(R.id.introduction_info01);
        TextView info02 = (TextView) v.findViewById(R.id.introduction_info02);
        TextView info03 = (TextView) v.findViewById(R.id.introduction_info03);
        TextView info04 = (TextView) v.findViewById(R.id.introduction_info04);
        TextView info05 = (TextView) v.findViewById(R.id.introduction_info05);
        TextView summary = (TextView) v.findViewById(R.id.introduction_intro);

        // The score view is not part of this reset. Each case below sets its visibility itself,
        // either VISIBLE together with the score text or GONE.
        title.setVisibility(View.VISIBLE);
        info01.setVisibility(View.VISIBLE);
        info02.setVisibility(View.VISIBLE);
        info03.setVisibility(View.VISIBLE);
        info04.setVisibility(View.VISIBLE);
        info05.setVisibility(View.VISIBLE);
        summary.setVisibility(View.VISIBLE);

        // Every branch sets the title from getTitle and the summary from getBanner. Branches
        // differ in which info rows are filled, which album getter feeds each label, and whether
        // the score is shown. A rating with no case, such as 0 or 6, falls to default.
        switch (album.getRating()) {
            // Rating 1 shows the score and fills all five info rows with the director, starring,
            // years, area and type labels. These take getImage, getThumb, getDescription, getLogo
            // and getSubtitle in that order.
            case 1:
                title.setText(album.getTitle());
                score.setText(String.valueOf(album.getScore()));
                score.setVisibility(View.VISIBLE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_director, album.getImage()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_starring, album.getThumb()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_years, album.getDescription()));
                info04.setText(TextUtil.getFormattedString(R.string.detail_area, album.getLogo()));
                info05.setText(TextUtil.getFormattedString(R.string.detail_type, album.getSubtitle()));
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 2 is like rating 1, but info01 carries the episode label built from two
            // values, getType and getStatus. The area label drops out and the director, starring
            // and years labels each move down one row.
            case 2:
                title.setText(album.getTitle());
                score.setText(String.valueOf(album.getScore()));
                score.setVisibility(View.VISIBLE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_episode, album.getType(), album.getStatus()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_director, album.getImage()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_starring, album.getThumb()));
                info04.setText(TextUtil.getFormattedString(R.string.detail_years, album.getDescription()));
                info05.setText(TextUtil.getFormattedString(R.string.detail_type, album.getSubtitle()));
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 3 hides the score and shows tag, area and type rows, then hides info04 and
            // info05. Title and summary stay VISIBLE from the reset above.
            case 3:
                title.setText(album.getTitle());
                score.setVisibility(View.GONE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_tag, album.getAlias()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_area, album.getLogo()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_type, album.getSubtitle()));
                info04.setVisibility(View.GONE);
                info05.setVisibility(View.GONE);
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 4 hides the score and shows only a tag row and a type label fed by getYear,
            // with info03 to info05 hidden. Rating 14 below is laid out the same way.
            case 4:
                title.setText(album.getTitle());
                score.setVisibility(View.GONE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_tag, album.getAlias()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_type, album.getYear()));
                info03.setVisibility(View.GONE);
                info04.setVisibility(View.GONE);
                info05.setVisibility(View.GONE);
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 5 shows the score and all five rows: episode, tag, area, years and type.
            case 5:
                title.setText(album.getTitle());
                score.setText(String.valueOf(album.getScore()));
                score.setVisibility(View.VISIBLE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_episode, album.getType(), album.getStatus()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_tag, album.getAlias()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_area, album.getLogo()));
                info04.setText(TextUtil.getFormattedString(R.string.detail_years, album.getDescription()));
                info05.setText(TextUtil.getFormattedString(R.string.detail_type, album.getSubtitle()));
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 11 shows the score and four rows. info02 uses the total label with getType
            // alone, and info05 is hidden.
            case 11:
                title.setText(album.getTitle());
                score.setText(String.valueOf(album.getScore()));
                score.setVisibility(View.VISIBLE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_tag, album.getAlias()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_total, album.getType()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_area, album.getLogo()));
                info04.setText(TextUtil.getFormattedString(R.string.detail_type, album.getYear()));
                info05.setVisibility(View.GONE);
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Same rows and getters as rating 4.
            case 14:
                title.setText(album.getTitle());
                score.setVisibility(View.GONE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_tag, album.getAlias()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_type, album.getYear()));
                info03.setVisibility(View.GONE);
                info04.setVisibility(View.GONE);
                info05.setVisibility(View.GONE);
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 16 shows the score plus episode, tag and a type label fed by getYear, and
            // hides info04 and info05.
            case 16:
                title.setText(album.getTitle());
                score.setText(String.valueOf(album.getScore()));
                score.setVisibility(View.VISIBLE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_episode, album.getType(), album.getStatus()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_tag, album.getAlias()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_type, album.getYear()));
                info04.setVisibility(View.GONE);
                info05.setVisibility(View.GONE);
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 17 shows the score and five rows with the lecturer, school, discipline, area
            // and language labels. The school and discipline rows both take getTag, so they show
            // the same value.
            case 17:
                title.setText(album.getTitle());
                score.setText(String.valueOf(album.getScore()));
                score.setVisibility(View.VISIBLE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_lecturer, album.getLanguage()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_school, album.getTag()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_discipline, album.getTag()));
                info04.setText(TextUtil.getFormattedString(R.string.detail_area, album.getLogo()));
                info05.setText(TextUtil.getFormattedString(R.string.detail_language, album.getArea()));
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 19 is like rating 16, except that the type row takes getSubtitle instead of
            // getYear.
            case 19:
                title.setText(album.getTitle());
                score.setText(String.valueOf(album.getScore()));
                score.setVisibility(View.VISIBLE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_episode, album.getType(), album.getStatus()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_tag, album.getAlias()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_type, album.getSubtitle()));
                info04.setVisibility(View.GONE);
                info05.setVisibility(View.GONE);
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 20 shows the score plus area, tag and type rows in that order, with type fed
            // by getYear.
            case 20:
                title.setText(album.getTitle());
                score.setText(String.valueOf(album.getScore()));
                score.setVisibility(View.VISIBLE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_area, album.getLogo()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_tag, album.getAlias()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_type, album.getYear()));
                info04.setVisibility(View.GONE);
                info05.setVisibility(View.GONE);
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 22 hides the score and shows only tag and type, with type fed by getSubtitle.
            case 22:
                title.setText(album.getTitle());
                score.setVisibility(View.GONE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_tag, album.getAlias()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_type, album.getSubtitle()));
                info03.setVisibility(View.GONE);
                info04.setVisibility(View.GONE);
                info05.setVisibility(View.GONE);
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Rating 23 hides the score and shows tag, a theme label fed by getYear, and a type
            // label fed by getSlug.
            case 23:
                title.setText(album.getTitle());
                score.setVisibility(View.GONE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_tag, album.getAlias()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_theme, album.getYear()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_type, album.getSlug()));
                info04.setVisibility(View.GONE);
                info05.setVisibility(View.GONE);
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;
            // Any other rating hides the score and shows three rows. This is the only branch that
            // checks for empty values. It swaps in a fixed placeholder when getAlias, getYear or
            // getDescription is null or zero-length. The other branches pass getter results to the
            // formatter unchanged.
            default:
                title.setText(album.getTitle());
                score.setVisibility(View.GONE);
                info01.setText(TextUtil.getFormattedString(R.string.detail_tag, TextUtils.isEmpty(album.getAlias()) ? "暂无" : album.getAlias()));
                info02.setText(TextUtil.getFormattedString(R.string.detail_type, TextUtils.isEmpty(album.getYear()) ? "暂无" : album.getYear()));
                info03.setText(TextUtil.getFormattedString(R.string.detail_years, TextUtils.isEmpty(album.getDescription()) ? "暂无" : album.getDescription()));
                info04.setVisibility(View.GONE);
                info05.setVisibility(View.GONE);
                summary.setText(TextUtil.getFormattedString(R.string.detail_synopsis, album.getBanner()));
                break;

        }
    }

    /**
     * Resets the panel to an empty, fully hidden state. Unlike the reset in bindAlbumInfo, this
     * also covers the score view. A null root is ignored, and a root missing any of the eight ids
     * fails at the first view that is missing.
     */
    public static void clearIntroduction(View v) {
        if (v == null) return;

        TextView title = (TextView) v.findViewById(R.id.introduction_title);
        TextView score = (TextView) v.findViewById(R.id.introduction_score);
        TextView info01 = (TextView) v.findViewById(R.id.introduction_info01);
        TextView info02 = (TextView) v.findViewById(R.id.introduction_info02);
        TextView info03 = (TextView) v.findViewById(R.id.introduction_info03);
        TextView info04 = (TextView) v.findViewById(R.id.introduction_info04);
        TextView info05 = (TextView) v.findViewById(R.id.introduction_info05);
        TextView summary = (TextView) v.findViewById(R.id.introduction_intro);

        title.setText(null);
        score.setText(null);
        info01.setText(null);
        info02.setText(null);
        info03.setText(null);
        info04.setText(null);
        info05.setText(null);
        summary.setText(null);

        // With all eight hidden, a later bindAlbumInfo must make them visible again. It does this
        // in its reset for seven views, and for the score inside its chosen case.
        title.setVisibility(View.GONE);
        score.setVisibility(View.GONE);
        info01.setVisibility(View.GONE);
        info02.setVisibility(View.GONE);
        info03.setVisibility(View.GONE);
        info04.setVisibility(View.GONE);
        info05.setVisibility(View.GONE);
        summary.setVisibility(View.GONE);
    }
}
