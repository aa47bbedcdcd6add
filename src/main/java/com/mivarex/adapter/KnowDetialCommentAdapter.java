/*
 * Feeds a ListView with the comments of a question's detail page, using the
 * item_knowdetial_comment layout. setData fills the adapter's own list and image prefix. getView
 * binds each comment's avatar, name, text, time and like count through a recycled ViewHolder, and
 * labels the row at position 0 as the best answer. Tapping the avatar opens the commenter's home
 * screen. Tapping the like count first checks whether the user must register; otherwise it calls
 * getZanToServer, which posts the comment id and, on a success code, writes the incremented count
 * into that row's TextView.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivarex.R;
import com.mivarex.activity.mine.UserHomeActivity;
import com.mivarex.entity.KnowDetialCommentEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.TimeUtils;
import com.mivarex.utils.Utils;
import com.mivarex.view.CircleImageView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class KnowDetialCommentAdapter extends BaseAdapter {
    private static final String TAG = "KnowDetialCommentAdapter";
    private final int TYPE_COUNT = 2;
    private final int FIRST_TYPE = 0;
    private final int OTHERS_TYPE = 1;
    private Context context;
    private Activity activity;
    /**
     * The adapter owns this list. setData copies the caller's elements into it, so later changes
     * to the caller's list object are not seen here.
     */
    private List<KnowDetialCommentEntity> list = new ArrayList<KnowDetialCommentEntity>();
    private ImageLoader mImageLoader; // ImageLoader为用来处理图片的工具类，采用单例模式
    private DisplayImageOptions mOptionsUserHeadImage;
    private String preUri;
    private int currentType;

    public KnowDetialCommentAdapter(Context context, Activity activity) {
        mImageLoader = ImageLoader.getInstance();
        mOptionsUserHeadImage = ImageLoaderUtils.asyncImageCircle();
        this.context = context;
        this.activity = activity;
    }

    /**
     * 先清空list, 再填入新数据
     *
     * @param From 为0时插入到列表开头, 为1时追加到列表末尾, 其他值不添加数据
     */
    public void setData(List<KnowDetialCommentEntity> list, int From, String preUri) {
        // Because the list is emptied first, From 0 and From 1 produce the same order. Any other
        // value leaves the adapter empty while still replacing preUri.
        this.list.clear();
        if (From == 0)
            this.list.addAll(0, list);
        else if (From == 1)
            this.list.addAll(list);
        // No notifyDataSetChanged is issued here; the caller has to trigger the redraw.
        this.preUri = preUri;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a fresh row is inflated and looked up; recycled rows return their holder from the
        // tag.
        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_knowdetial_comment, null);
            viewHolder = new ViewHolder();
            viewHolder.know_comment_head = (CircleImageView) convertView.findViewById(R.id.know_comment_head);
            viewHolder.know_comment_name = (TextView) convertView.findViewById(R.id.know_comment_name);
            viewHolder.know_comment_comment = (TextView) convertView.findViewById(R.id.know_comment_comment);
            viewHolder.know_comment_time = (TextView) convertView.findViewById(R.id.know_comment_time);
            viewHolder.know_comment_zan = (TextView) convertView.findViewById(R.id.know_comment_zan);
            viewHolder.text_good = (TextView) convertView.findViewById(R.id.text_good);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The avatar URL is the prefix, then the photo path, then a fixed suffix. The same string
        // is also sent to the profile screen.
        String userPhotoUri  = this.preUri + list.get(position).getPhotoUri() + "@100h_100w_0e";
        mImageLoader.displayImage(userPhotoUri, viewHolder.know_comment_head, mOptionsUserHeadImage);
        // The listener is replaced on every bind because rows are recycled. The position it
        // captures is read against the current list when tapped.
        viewHolder.know_comment_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(KnowDetialCommentAdapter.this.context,UserHomeActivity.class);
                intent.putExtra("userId",list.get(position).getUserId());
                intent.putExtra("userName",list.get(position).getUserName());
                intent.putExtra("userPhoto",userPhotoUri);
                intent.putExtra("intentType",1);
                // NEW_TASK allows startActivity from a Context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                KnowDetialCommentAdapter.this.context.startActivity(intent);
            }
        });
        viewHolder.know_comment_name.setText(list.get(position).getUserName());
        viewHolder.know_comment_comment.setText(list.get(position).getTitle());
        viewHolder.know_comment_time.setText(TimeUtils.showTimeRules(list.get(position).getCreateTime()));
        // The count is shown with a leading space; for example, likeNum 7 displays " 7".
        viewHolder.know_comment_zan.setText(" " + list.get(position).getLikeNum());
        // The anonymous listener needs a final reference to the holder whose like TextView it will
        // update.
        final ViewHolder holder = viewHolder;
        viewHolder.know_comment_zan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When Utils.checkIfNeedToGoRegister returns true, only a toast is shown and no
                // request is sent.
                if (Utils.checkIfNeedToGoRegister(context)){
                    Utils.shortToast(context, "您需要登录之后才能点赞!");
                }else {
                    // The entity's like count at tap time is passed along as the base that the
                    // success handler adds one to.
                    getZanToServer(list.get(position).getCommentId(), holder.know_comment_zan,list.get(position).getLikeNum());
                }
            }
        });
        // Text is written on both branches because recycled views move between positions. Without
        // the else branch, a reused first row would keep the best-answer label.
        if (position == 0){
            viewHolder.text_good.setText("最佳答案");
        }else {
            viewHolder.text_good.setText(" ");
        }

        return convertView;
    }

    /**
     * Posts a like for one comment and, when the server accepts it, rewrites the given TextView
     * with the old count plus one.
     */
    public void getZanToServer(int commentId, final TextView text_num, final int likeNum){
        // A relative endpoint path, passed unchanged to HttpUtils.postRequest.
        String uri = "appProblem/like";
        JSONObject jsonObject = new JSONObject();
        try {
            // The body is a single "id" field. If put throws, the trace is printed and the request
            // is still sent with the object as it stands.
            jsonObject.put("id",commentId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Utils.shortToast(context,"您的网络不给力哦！");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                // A result of 100 counts as success; any other code goes to HttpUtils.handleCode
                // together with the full response.
                if (response.optInt("result") == 100){
                    Utils.shortToast(context,"赞 + 1");
                    // Only the TextView changes and the entity keeps its old likeNum. So 7 becomes
                    // "8" here but shows " 7" again once the row is rebound.
                    text_num.setText(""+ (likeNum + 1));
                }else {
                    HttpUtils.handleCode(response.optInt("result"), context, response);
                }
            }
        };
        HttpUtils.postRequest(uri,jsonObject,jsonHttpResponseHandler);
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row.
     */
    class ViewHolder {
        CircleImageView know_comment_head;
        TextView know_comment_name;
        TextView know_comment_comment;
        TextView know_comment_time;
        TextView know_comment_zan;
        TextView text_good;
    }

}
