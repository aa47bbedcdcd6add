/*
 * Binds InterviewEntity rows into a list of interview results. Each row shows a date header, the
 * user's video cover, the teacher's review cover or a placeholder, a result label, the chosen exam
 * target and a score bar with digit images. setData replaces the rows and sets the activity and
 * image URL prefix that getView uses, so it must run before the list is drawn. Taps in a row start
 * other screens, open a delete prompt that leads to deleteVideo, or call remindToServer. Both
 * requests post JSON through HttpUtils and treat result 100 as success; after a delete, the
 * InterViewActivity held weakly is asked to reload.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.mivarex.R;
import com.mivarex.activity.InterViewActivity;
import com.mivarex.activity.SelectTeacherActivity;
import com.mivarex.activity.video.VideoDetailScheduleActivity;
import com.mivarex.activity.video.VideoTeacherCallbackActivity;
import com.mivarex.entity.InterviewEntity;
import com.mivarex.entity.KaoChangEntity;
import com.mivarex.entity.UniversityEntity;
import com.mivarex.utils.HttpUtils;
import com.mivarex.utils.ImageLoaderUtils;
import com.mivarex.utils.SDCardUtil;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class InterViewAdapter extends BaseAdapter {

    private Context context;
    private Activity activity;
    private List<InterviewEntity> list = new ArrayList<>();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions optionsImg = ImageLoaderUtils.asyncImageFang();
    /**
     * Built the same way as optionsImg but kept apart for the teacher covers.
     */
    private DisplayImageOptions optionsTImg = ImageLoaderUtils.asyncImageFang();
    /**
     * Reused scratch holder for the score bar's layout params during getView.
     */
    private ViewGroup.LayoutParams params;
    /**
     * Prefix joined in front of every image path; it is set by setData.
     */
    private String preUri;
    /**
     * Holds the text of log.txt as last read; getView reads it again for every row it binds.
     */
    private String jsonString;
    /**
     * Exam-hall lists keyed by name; this adapter only ever creates the map.
     */
    private Map<String, List<KaoChangEntity>> kaochangMap = new HashMap<>();
    private String examType, school;
    /**
     * Digit images indexed by digit value, so image_score[7] is the picture for 7; the score
     * display uses it for the tens and ones places.
     */
    private int[] image_score = {R.mipmap._0, R.mipmap._1, R.mipmap._2, R.mipmap._3, R.mipmap._4,
            R.mipmap._5, R.mipmap._6, R.mipmap._7, R.mipmap._8, R.mipmap._9};
    /**
     * Weak hold on the hosting activity so a pending delete callback does not keep it alive. The
     * constructor casts context to InterViewActivity, so the adapter must be built from that
     * activity.
     */
    private WeakReference<InterViewActivity> weak;

    public InterViewAdapter(Context context) {
        this.context = context;
        weak = new WeakReference<InterViewActivity>((InterViewActivity) context);
    }

    public void setData(List<InterviewEntity> list, int type, Activity activity, String preUri) {
        // type 0 inserts at index 0 of a list that was just cleared, which gives the same result
        // as type 1's append. Any other type leaves the adapter empty.
        this.list.clear();
        if (type == 0) {
            this.list.addAll(0, list);
        } else if (type == 1) {
            this.list.addAll(list);
        }
        this.activity = activity;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view; the holder in the tag saves the
        // lookups on later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_interview, null);
            viewHolder = new ViewHolder();
            viewHolder.relative_date = (RelativeLayout) convertView.findViewById(R.id.relative_date);
            viewHolder.relative_teacher_video = (RelativeLayout) convertView.findViewById(R.id.relative_teacher_video);
            viewHolder.relative_user_video = (RelativeLayout) convertView.findViewById(R.id.relative_user_video);
            viewHolder.text_date = (TextView) convertView.findViewById(R.id.text_date);
            viewHolder.image_teacher_video = (ImageView) convertView.findViewById(R.id.image_teacher_video);
            viewHolder.image_video = (ImageView) convertView.findViewById(R.id.image_video);
            viewHolder.image_user_video = (ImageView) convertView.findViewById(R.id.image_user_video);
            viewHolder.image_result_1 = (ImageView) convertView.findViewById(R.id.image_result_1);
            viewHolder.image_result_2 = (ImageView) convertView.findViewById(R.id.image_result_2);
            viewHolder.text_result = (TextView) convertView.findViewById(R.id.text_result);
            // The label's background from the layout is saved here. This lets status 0 restore it
            // on a recycled row after status 1 replaced it with interview_remind.
            viewHolder.text_result_bg = viewHolder.text_result.getBackground();
            viewHolder.text_zuopin = (TextView) convertView.findViewById(R.id.text_zuopin);
            viewHolder.text_stuName = (TextView) convertView.findViewById(R.id.text_stuName);
            viewHolder.image_progress = (ImageView) convertView.findViewById(R.id.image_progress);
            viewHolder.image_progress_top = (ImageView) convertView.findViewById(R.id.image_progress_top);
            viewHolder.image_progress_bj = (ImageView) convertView.findViewById(R.id.image_progress_bj);
            viewHolder.image_num1 = (ImageView) convertView.findViewById(R.id.image_num1);
            viewHolder.image_num2 = (ImageView) convertView.findViewById(R.id.image_num2);
            viewHolder.image_num3 = (ImageView) convertView.findViewById(R.id.image_num3);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //设置时间
        String date = list.get(position).getCreateTime();
        // createTime is split on '-', and the second and third parts are shown joined by '-'. A
        // value with fewer than three parts cannot be shown this way.
        String[] d = date.split("-");
        // The first row always shows its date header. Later rows hide it when their whole
        // createTime string equals the previous row's, so rows with the same time share one
        // header.
        if (position == 0) {
            viewHolder.relative_date.setVisibility(View.VISIBLE);
            viewHolder.text_date.setText(d[1] + "-" + d[2]);
        } else {
            viewHolder.text_date.setText(d[1] + "-" + d[2]);
            if (date.equals(list.get(position - 1).getCreateTime())) {
                viewHolder.relative_date.setVisibility(View.GONE);
            } else {
                viewHolder.relative_date.setVisibility(View.VISIBLE);
            }
        }
        // Both video boxes are sized from a 296 base through SystemUtils; the score bar below uses
        // the same 296 base so it matches their height.
        SystemUtils.getAdaptationWH(296, viewHolder.relative_teacher_video, activity);
        SystemUtils.getAdaptationWH(296, viewHolder.relative_user_video, activity);

        //设置状态
        int state = list.get(position).getStatus();
        // Status 0 shows the reviewed result, 1 shows the no_comment placeholder with a tappable
        // remind label, and 2 shows the reselect and delete buttons. Each branch sets every
        // visibility it touches because rows are recycled; any other status leaves those views as
        // the recycled row had them.
        if (state == 0) {
            viewHolder.image_result_1.setVisibility(View.GONE);
            viewHolder.image_result_2.setVisibility(View.GONE);
            viewHolder.text_result.setVisibility(View.VISIBLE);
            viewHolder.text_result.setBackgroundDrawable(viewHolder.text_result_bg);
            // Clears the remind listener that a recycled status 1 row may have left.
            viewHolder.text_result.setOnClickListener(null);
            viewHolder.image_video.setVisibility(View.VISIBLE);
            viewHolder.image_progress_top.setVisibility(View.VISIBLE);
            //设置老师评价视频封面
            String tImg = preUri + list.get(position).getTvideoImg() + "@296h_296w_0e";
            imageLoader.displayImage(tImg, viewHolder.image_teacher_video, optionsTImg);
            //设置考核结果的等级：优秀，合格，再努力
            if (list.get(position).getScore() >= 80) {  //优秀
                viewHolder.text_result.setText("考核结果：优秀");
            } else if (list.get(position).getScore() >= 60 && list.get(position).getScore() < 80) {
                viewHolder.text_result.setText("考核结果：合格");
            } else {
                viewHolder.text_result.setText("考核结果：再努力");
            }
        } else if (state == 1) {
            viewHolder.image_result_1.setVisibility(View.GONE);
            viewHolder.image_result_2.setVisibility(View.GONE);
            viewHolder.text_result.setVisibility(View.VISIBLE);
            viewHolder.image_video.setVisibility(View.GONE);
            viewHolder.image_progress_top.setVisibility(View.GONE);
            viewHolder.image_teacher_video.setImageResource(R.mipmap.no_comment);
            viewHolder.text_result.setBackgroundResource(R.mipmap.interview_remind);
            // Tapping the remind label sends this row's order id to remindToServer with type 1.
            viewHolder.text_result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //催单
                    remindToServer(list.get(position).getOrderId(), 1);
                }
            });
        } else if (state == 2) {
            viewHolder.image_result_1.setVisibility(View.VISIBLE);
            viewHolder.image_result_2.setVisibility(View.VISIBLE);
            viewHolder.text_result.setVisibility(View.GONE);
            viewHolder.image_video.setVisibility(View.GONE);
            viewHolder.image_progress_top.setVisibility(View.GONE);
            viewHolder.image_teacher_video.setImageResource(R.mipmap.not_interviewer);
        }
        //设置视频封面
        String img = preUri + list.get(position).getVideoImg() + "@296h_296w_0e";
        imageLoader.displayImage(img, viewHolder.image_user_video, optionsImg);
        //设置该面试的作品名称
        viewHolder.text_zuopin.setText("作品：" + list.get(position).getTitle());
        //设置志愿名称
        jsonString = SDCardUtil.ReadStoragePublic("log.txt");

        // kaoType picks the target label: 1 looks up a university name from the log.txt data, 2
        // maps the target id to a level name, and 3 shows the row's free-text content.
        if (list.get(position).getKaoType() == 1) {
            Map<String, List<UniversityEntity>> universityMap = new HashMap<>();
            // When ReadStoragePublic returns null the map stays empty, no name is found, and the
            // label reads "志愿：null" through string concatenation.
            if (jsonString != null) {
                Utils.getUniversityList(jsonString, universityMap);
            }
            List<UniversityEntity> universityEntityList = new ArrayList<>();
            String university = null;
            // Walks keys kaoUniversityList_1 up to kaoUniversityList_N, where N is the map size,
            // and keeps the name whose id equals getKaoTargetId. The break only ends the inner
            // loop, so a later list with a matching id would overwrite the name.
            for (int i = 1; i < universityMap.size() + 1; i++) {
                universityEntityList = universityMap.get("kaoUniversityList_" + i);
                for (int j = 0; j < universityEntityList.size(); j++) {
                    if (list.get(position).getKaoTargetId() == universityEntityList.get(j).getId()) {
                        university = universityEntityList.get(j).getName();
                        break;
                    }
                }
            }
            viewHolder.text_stuName.setText("志愿：" + university);
        } else if (list.get(position).getKaoType() == 2) {
            //等级名称，下标即等级
            final List<String> JibieList = new ArrayList<String>() {
                {
                    this.add("");
                    this.add("一级");
                    this.add("二级");
                    this.add("三级");
                    this.add("四级");
                    this.add("五级");
                    this.add("六级");
                    this.add("七级");
                    this.add("八级");
                    this.add("九级");
                    this.add("十级");
                    this.add("十一级");
                    this.add("十二级");
                    this.add("十三级");
                    this.add("十四级");
                    this.add("十五级");
                    this.add("十六级");
                    this.add("十七级");
                    this.add("十八级");
                    this.add("十九级");
                    this.add("二十级");
                }
            };
            viewHolder.text_stuName.setText("志愿：" + JibieList.get(list.get(position).getKaoTargetId()));
        } else if (list.get(position).getKaoType() == 3) {
            viewHolder.text_stuName.setText("志愿：" + list.get(position).getContent());
        }
        //设置评分进度条的高度
        int x = SystemUtils.getScreenWidth(activity) * 296 / 720;
        int h = list.get(position).getScore() * x / 100;
        params = viewHolder.image_progress.getLayoutParams();
        params.height = h;
        viewHolder.image_progress.setLayoutParams(params);
        // A score of 100 uses all three digit views. Scores below 10 show only the last digit.
        // Other scores show tens and ones, so 83 shows image_score[8] then image_score[3]; scores
        // must stay within 0 to 100 to index the table.
        if (list.get(position).getScore() == 100) {
            viewHolder.image_num1.setVisibility(View.VISIBLE);
            viewHolder.image_num2.setVisibility(View.VISIBLE);
            viewHolder.image_num3.setVisibility(View.VISIBLE);
            viewHolder.image_num1.setImageResource(R.mipmap._1);
            viewHolder.image_num2.setImageResource(R.mipmap._0);
            viewHolder.image_num3.setImageResource(R.mipmap._0);
        } else if (list.get(position).getScore() < 10) {
            viewHolder.image_num1.setVisibility(View.GONE);
            viewHolder.image_num2.setVisibility(View.GONE);
            viewHolder.image_num3.setVisibility(View.VISIBLE);
            viewHolder.image_num3.setImageResource(image_score[list.get(position).getScore()]);
        } else {
            viewHolder.image_num1.setVisibility(View.GONE);
            viewHolder.image_num2.setVisibility(View.VISIBLE);
            viewHolder.image_num3.setVisibility(View.VISIBLE);
            viewHolder.image_num2.setImageResource(image_score[list.get(position).getScore() / 10]);
            viewHolder.image_num3.setImageResource(image_score[list.get(position).getScore() % 10]);
        }
        //重新选择老师
        viewHolder.image_result_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int kaoType = list.get(position).getKaoType();
                if (kaoType == 1) {
                    examType = Utils.getKaoChangNameFromKaochangId(list.get(position).getKaoChangId());
                    school = Utils.getSchoolNameFromKaochangId(list.get(position).getKaoTargetId());
                } else if (kaoType == 2) {
                    examType = Utils.getKaoChangNameFromKaochangId(list.get(position).getKaoChangId());
                    school = Utils.getJiBieFromKaochangId(list.get(position).getKaoTargetId());
                } else {
                    examType = Utils.getKaoChangNameFromKaochangId(list.get(position).getKaoChangId());
                    school = list.get(position).getContent();
                }
                Intent intent = new Intent(context, SelectTeacherActivity.class);
                intent.putExtra("examId", list.get(position).getKaoChangId());
                intent.putExtra("videoId", list.get(position).getVideoId());
                intent.putExtra("examType", examType);
                intent.putExtra("school", school);
                Log.i("0000", examType + "  " + school);
                activity.startActivity(intent);
                activity.finish();
            }
        });
        // The delete button first asks for confirmation; only the confirm button calls
        // deleteVideo, and cancel just dismisses the dialog.
        viewHolder.image_result_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //请求服务器删除视频
                new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE)
                        .setTitleText("你确定要删除该视频吗？")
                        .setContentText(null)
                        .setCancelText("取消")
                        .setConfirmText("是的")
                        .showCancelButton(true)
                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        deleteVideo(list.get(position).getVideoId());
                        sDialog.dismiss();
                    }
                })
                        .show();
            }
        });
        //查看老师评价绑定数据
        if (list.get(position).getTvideoId() != 0) {
            viewHolder.relative_teacher_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //视频播放老师评价页面
                    Intent intent = new Intent(context, VideoTeacherCallbackActivity.class);
                    // The review screen receives this row's order id under the extra name
                    // "videoId", with intentType 1.
                    intent.putExtra("videoId", list.get(position).getOrderId());
                    intent.putExtra("intentType", 1);
                    intent.putExtra("title", list.get(position).getTitle());
                    activity.startActivity(intent);
                }
            });
        } else {
            viewHolder.relative_teacher_video.setOnClickListener(null);
        }
        //查看用户视频
        viewHolder.relative_user_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, VideoDetailScheduleActivity.class);
                intent.putExtra("videoId", list.get(position).getVideoId());
                intent.putExtra("intentType", 1);
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    //删除视频
    private void deleteVideo(int videoId) {
        // Posts {"id": videoId} to appKao/deleteVideo. A network failure shows a toast, result 100
        // toasts and reloads the activity's list, and any other code is passed to
        // HttpUtils.handleCode.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", videoId);
            HttpUtils.postRequest("appKao/deleteVideo", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.shortToast(context, "你的网络不给力哦");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // optInt gives 0 when "result" is absent, so such a response goes to
                    // handleCode as a non-success code.
                    int result = response.optInt("result");
                    // The reload calls getMyVideoInfoFromServer(1, 0) on the activity taken from
                    // the weak reference.
                    if (result == 100) {
                        Utils.shortToast(context, "删除成功");
                        ((InterViewActivity) weak.get()).getMyVideoInfoFromServer(1, 0);
                    } else {
                        HttpUtils.handleCode(result, context, response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //催单到服务器
    private void remindToServer(int orderId, int type) {
        // Posts the order id and the reminder type to appV4/reminder; the only caller passes type
        // 1 from a status 1 row.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id", orderId);
            jsonObject.put("type", type);
            HttpUtils.postRequest("appV4/reminder", jsonObject, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Utils.shortToast(context, "你的网络不给力哦");
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i("InterViewAdapter", "催单：" + response);
                    int result = response.optInt("result");
                    // Success is only a toast here; the row is not redrawn, so the remind label
                    // stays until the list is reloaded.
                    if (result == 100) {
                        Utils.shortToast(context, "催单成功");
                    } else {
                        HttpUtils.handleCode(result, context, response);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's child views, found once at inflate, together with the result label's
     * original background.
     */
    class ViewHolder {
        RelativeLayout relative_date;
        RelativeLayout relative_teacher_video;
        RelativeLayout relative_user_video;
        TextView text_date;
        ImageView image_teacher_video;
        ImageView image_video;
        ImageView image_user_video;
        ImageView image_result_1;
        ImageView image_result_2;
        TextView text_result;
        Drawable text_result_bg;
        TextView text_zuopin;
        TextView text_stuName;
        ImageView image_progress;
        ImageView image_progress_top;
        ImageView image_progress_bj;
        ImageView image_num1;
        ImageView image_num2;
        ImageView image_num3;
    }
}
