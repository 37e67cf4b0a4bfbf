/*
 * Fills the header of a horoscope detail page from a ConstellationContentDataEntity. initViews
 * must run before onDataBound. onDataBound takes the sign name from the start of the constellation
 * string and matches it against twelve sign names to pick an icon and a date-range title. It then
 * writes the title, the icon, a dated heading and the indented fortune text into the views.
 */
package com.elmevia.holder.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevia.R;
import com.elmevia.data.entity.ConstellationContentDataEntity;
import com.elmevia.holder.BaseHolder;
import com.elmevia.util.DateUtils;

/**
 * Description:  星座运势详情界面顶部标题
 */

public class ConstellationHeaderHolder extends BaseHolder<ConstellationContentDataEntity> {

    private TextView titleView;
    private TextView descTitleView;
    private ImageView headerImage;
    private TextView descContentView;
    public ConstellationHeaderHolder(View itemView) {
        super(itemView);

    }

    @Override
    protected void initViews() {
        headerImage = findView(R.id.iv_detail_header);
        titleView = findView(R.id.tv_detail_title);
        descTitleView = findView(R.id.tv_detail_desc_title);
        descContentView = findView(R.id.tv_detail_desc_content);
    }

    @Override
    protected void onDataBound() {
        // data and its constellation must be non-null, since both are dereferenced without checks.
        String constellation = data.getConstellation();
        int temp = 0;
        // Keeps the first three characters as the displayed name, so the constellation string
        // needs at least three characters or substring throws.
        String name = constellation.substring(0, 3);
        String title = "";
        String descTitle = "本周运势（" + DateUtils.getWeekStart() + "-" + DateUtils.getWeekEnd() + "）";
        String descContent = "本周运势（" + data.getConsdate() + "）";
        // Branches are tried in order and the first sign name found wins. For example, a name
        // starting with 白羊 gives star_sign_icon_1 and a title of the name, a newline and
        // (3/21-4/20). If nothing matches, temp stays 0 and title stays empty.
        if (name.contains("白羊")) {
            temp = R.drawable.star_sign_icon_1;
            title = name + "\n(3/21-4/20)";
        } else if (name.contains("金牛")) {
            temp = R.drawable.star_sign_icon_2;
            title = name + "\n(4/21-5/20)";
        } else if (name.contains("双子")) {
            temp = R.drawable.star_sign_icon_3;
            title = name + "\n(5/21-6/21)";
        } else if (name.contains("巨蟹")) {
            temp = R.drawable.star_sign_icon_4;
            title = name + "\n(6/22-7/22)";
        } else if (name.contains("狮子")) {
            temp = R.drawable.star_sign_icon_5;
            title = name + "\n(7/23-8/22)";
        } else if (name.contains("处女")) {
            temp = R.drawable.star_sign_icon_6;
            title = name + "\n(8/23-9/22)";
        } else if (name.contains("天秤")) {
            temp = R.drawable.star_sign_icon_7;
            title = name + "\n(9/23-10/23)";
        } else if (name.contains("天蝎")) {
            temp = R.drawable.star_sign_icon_8;
            title = name + "\n(10/24-11/22)";
        } else if (name.contains("射手")) {
            temp = R.drawable.star_sign_icon_9;
            title = name + "\n(11/23-12/21)";
        } else if (name.contains("摩羯") || name.contains("魔羯")) {
            temp = R.drawable.star_sign_icon_10;
            title = name + "\n(12/22-1/19)";
        } else if (name.contains("水瓶")) {
            temp = R.drawable.star_sign_icon_11;
            title = name + "\n(1/20-2/18)";
        } else if (name.contains("双鱼")) {
            temp = R.drawable.star_sign_icon_12;
            title = name + "\n(2/19-3/20)";
        }
        titleView.setText(title);
        headerImage.setImageResource(temp);
        descTitleView.setText(descContent);
        // The leading full-width spaces indent the first line of the fortune text.
        descContentView.setText("　　"+data.getFortune());
    }

    /**
     * The icons are listed in the same order as the sign branches above, with index 0 holding
     * star_sign_icon_1 and index 11 holding star_sign_icon_12.
     */
    private  int[] starIconResIds = new int[]{
            R.drawable.star_sign_icon_1,
            R.drawable.star_sign_icon_2,
            R.drawable.star_sign_icon_3,
            R.drawable.star_sign_icon_4,
            R.drawable.star_sign_icon_5,
            R.drawable.star_sign_icon_6,
            R.drawable.star_sign_icon_7,
            R.drawable.star_sign_icon_8,
            R.drawable.star_sign_icon_9,
            R.drawable.star_sign_icon_10,
            R.drawable.star_sign_icon_11,
            R.drawable.star_sign_icon_12,
    };
}
