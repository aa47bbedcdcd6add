/*
 * Binds a list of SelectTeacherEntity rows to list items that show a teacher's photo, name, level
 * name, tag text and price, plus a struck-through base price, a badge picked by the preferential
 * code and an online/offline icon. getView inflates item_selectteacher only when no view is
 * recycled, caches the child views in a ViewHolder kept as the view's tag, and then refills each
 * field from the entity at that position. The price wording depends on the come value fixed at
 * construction. Photo loading is handed to the ImageLoader and display options that the caller
 * passes in.
 */
package com.mivarex.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.entity.SelectTeacherEntity;
import com.mivarex.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SelectTeacherAdapter extends BaseAdapter {

    private Context context;
    private List<SelectTeacherEntity> list;
    /**
     * Prefix joined in front of each teacher photo path to form the address given to the image
     * loader.
     */
    private String preUri;
    private DisplayImageOptions mOptionsHeadDisPlayImage;
    private ImageLoader imageLoader;
    /**
     * Shared across rows and rebuilt for each row that shows a base price, so it only ever holds
     * the most recently built text.
     */
    private SpannableString spannableString;
    // 1为按次计价 2为起价
    private int come;

    /**
     * The list is kept by reference, not copied, so getCount and getView read whatever the
     * caller's list holds when they run.
     */
    public SelectTeacherAdapter(Context context, List<SelectTeacherEntity> list, String preUri, DisplayImageOptions mOptionsHeadDisPlayImage,
                                ImageLoader imageLoader, int come) {
        this.context = context;
        this.list = list;
        this.preUri = preUri;
        this.mOptionsHeadDisPlayImage = mOptionsHeadDisPlayImage;
        this.imageLoader = imageLoader;
        this.come = come;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is simply the position, so it does not stay with an entity if the list is
        // reordered.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder = null;
        // Views are inflated and looked up only here, while recycled views reuse the holder from
        // their tag, so every field below must be set on each call or it keeps the previous row's
        // value.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_selectteacher, null);
            viewHolder = new ViewHolder();
            viewHolder.relative_teacher = (RelativeLayout) convertView.findViewById(R.id.relative_teacher);
            viewHolder.relative_head = (RelativeLayout) convertView.findViewById(R.id.relative_head);
            viewHolder.circle_head = (CircleImageView) convertView.findViewById(R.id.circle_head);
            viewHolder.text_name = (TextView) convertView.findViewById(R.id.text_name);
            viewHolder.text_tag = (TextView) convertView.findViewById(R.id.text_tag);
            viewHolder.text_explain = (TextView) convertView.findViewById(R.id.text_explain);
            viewHolder.text_price = (TextView) convertView.findViewById(R.id.text_price);
            viewHolder.text_basePrice = (TextView) convertView.findViewById(R.id.text_basePrice);
            viewHolder.image_limit = (ImageView) convertView.findViewById(R.id.image_limit);
            viewHolder.image_state = (ImageView) convertView.findViewById(R.id.image_state);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The photo address is preUri, then the entity's photo path, then a fixed suffix; for
        // example, prefix "P" and path "x.jpg" give "Px.jpg@90h_90w_0e".
        String teacherPhoto = preUri + list.get(position).getTeacherPhoto() + "@90h_90w_0e";
        imageLoader.displayImage(teacherPhoto, viewHolder.circle_head, mOptionsHeadDisPlayImage);
        viewHolder.text_name.setText(list.get(position).getTeacherName());
        viewHolder.text_explain.setText(list.get(position).getVtag());
        viewHolder.text_tag.setText(list.get(position).getLevelName());
        // For come 1 the price reads "￥<price>/次", and for come 2 it reads "￥<price>起".
        if (come == 1) {
            viewHolder.text_price.setText("￥" + list.get(position).getPrice() + "/次");
            // The base price is shown only when it is strictly greater than the price; for
            // example, price 80 and base 100 shows "￥100/次" struck through, while an equal or
            // lower base hides the view with GONE so it takes no space.
            if (list.get(position).getBasePrice() > list.get(position).getPrice()) {
                viewHolder.text_basePrice.setVisibility(View.VISIBLE);
                String basePrice = "￥" + list.get(position).getBasePrice() + "/次";
                spannableString = new SpannableString(basePrice);
                // 使用删除线
                StrikethroughSpan mSpan = new StrikethroughSpan();
                // The span runs from index 0 to the full length, so the whole string, including
                // the currency sign and unit, is struck; EXCLUSIVE_EXCLUSIVE keeps text later
                // inserted at either edge unstruck.
                spannableString.setSpan(mSpan, 0, basePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.text_basePrice.setText(spannableString);
            } else {
                viewHolder.text_basePrice.setVisibility(View.GONE);
            }
        } else if (come == 2) {
            viewHolder.text_price.setText("￥" + list.get(position).getPrice() + "起");
            // The same rule applies as in the per-use branch, with the "起" suffix on both the
            // price and the struck base price.
            if (list.get(position).getBasePrice() > list.get(position).getPrice()) {
                viewHolder.text_basePrice.setVisibility(View.VISIBLE);
                String basePrice = "￥" + list.get(position).getBasePrice() + "起";
                spannableString = new SpannableString(basePrice);
                // 使用删除线
                StrikethroughSpan mSpan = new StrikethroughSpan();
                spannableString.setSpan(mSpan, 0, basePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.text_basePrice.setText(spannableString);
            }else {
                viewHolder.text_basePrice.setVisibility(View.GONE);
            }
        }

        // Preferential codes 1, 2 and 3 each select a different badge image, and code 0 clears the
        // badge.
        if (list.get(position).getPreferential() == 1) {
            viewHolder.image_limit.setImageResource(R.mipmap.select_youhui);
        } else if (list.get(position).getPreferential() == 0) {
            // Resource id 0 removes the current drawable, so a recycled row does not keep a badge
            // from another teacher.
            viewHolder.image_limit.setImageResource(0);
        } else if (list.get(position).getPreferential() == 2) {
            viewHolder.image_limit.setImageResource(R.mipmap.select_remen);
        } else if (list.get(position).getPreferential() == 3) {
            viewHolder.image_limit.setImageResource(R.mipmap.select_gongyi);
        }

        // Status 1 shows the online icon, and status 0 shows the offline icon.
        if (list.get(position).getStatus() == 1) {
            viewHolder.image_state.setImageResource(R.mipmap.select_online);
        } else if (list.get(position).getStatus() == 0) {
            viewHolder.image_state.setImageResource(R.mipmap.select_offline);
        }

        return convertView;
    }

    /**
     * Holds the child views found once per inflated item, so rebinding avoids repeated
     * findViewById lookups.
     */
    class ViewHolder {
        RelativeLayout relative_teacher;
        RelativeLayout relative_head;
        CircleImageView circle_head;
        TextView text_name;
        TextView text_tag;
        TextView text_explain;
        TextView text_price;
        TextView text_basePrice;
        ImageView image_limit;
        ImageView image_state;
    }
}
