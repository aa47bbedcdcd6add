/*
 * Shows a paged list of teacher reviews of student works, fetched by POST and refreshed by pulling
 * the list down or up. onCreateView reads the category and level filters from SharedPrefer, binds
 * the adapter to the shared list and asks for page 1. Each successful response is appended to that
 * list and announced to the adapter. If page 1 fails, the last successful response cached in
 * main1.txt is replayed through parseJson. Pulling down clears the list and requests page 1 again;
 * pulling up requests the next page until currPage reaches totalPages.
 */
package com.mivarex.Fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mivarex.R;
import com.mivarex.entity.HomeTeacherEntity;
import com.mivarex.io.SDCardUtil;
import com.mivarex.activity.login.LoginActivity;
import com.mivarex.main.HomeAskTeacherActivity;
import com.mivarex.main.MainActivity;
import com.mivarex.main.StarHomeActivity;
import com.mivarex.main.TeacherNotCommentActivity;
import com.mivarex.utils.AutoLogin;
import com.mivarex.utils.SharedPrefer;
import com.mivarex.video.TVideoDetailActivity;
import com.mivarex.video.VideoDetailActivity;
import com.mivarex.view.ListViewForScrollView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.teltaro.comment.Contant;
import com.teltaro.comment.RequestCode;
import com.teltaro.utils.AppGlobalSetting;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host must be a MainActivity because onCreate casts getActivity() to it. The boolean
 * constructor must be used when the teacher redirect after the first load is to be suppressed.
 */
public class TeacherFragment extends Fragment {
    private static final String TAG = "TeacherFragment";
    /**
     * This one list instance is handed to the adapter, so appending here and calling
     * notifyDataSetChanged is how rows reach the screen.
     */
    private List<HomeTeacherEntity> list = new ArrayList<>();
    private View teacher;
    private ImageView iv_homeshow;
    private String uimg;
    private String title;
    private ListViewForScrollView listView;
    private HomeTeacherAdapter adapter;
    private ImageLoader mImageLoader;
    private MainActivity mainActivity;
    //头像
    private DisplayImageOptions mOptionsUserHeadImage;
    //视频背景图
    private DisplayImageOptions mOptionsUserBgImg;
    //大师视频背景图
    private DisplayImageOptions mOptionsTeacherBgImage;
    //广告栏图片
    private DisplayImageOptions mOptionsAdvertisement;
    /**
     * Filled from Contant.WATER_MARK_PATH only when recordVideo runs, then passed to the recording
     * session.
     */
    private String waterMarkPath;
    /**
     * When true, a successful first load never opens TeacherNotCommentActivity, even for a teacher
     * account.
     */
    private boolean isActivity;

    /**
     * The framework recreates fragments through this no-argument constructor, so any state must
     * come back through the arguments Bundle.
     */
    public TeacherFragment(){
    }

    /**
     * Stores the flag in the arguments as well as the field, so onCreate can restore it after the
     * system recreates the fragment with the empty constructor.
     */
    public TeacherFragment(boolean is){
        isActivity = is;
        Bundle arguments = new Bundle();
        arguments.putBoolean("isActivity", is);
        setArguments(arguments);
    }

    /**
     * Passed as the watermark position to the recording session in recordVideo.
     */
    private int mWaterMark = 1;

    private PullToRefreshListView refreshListView;

    // 下拉网络请求的参数
    private int page = 1;
    //更多
    private TextView text_more;
    private int defaultArtType;
    private int type = 1;
    private int videoId;
    //图片地址前缀
    private String preUri;
    //大小图的artType
    private int artType;
    private int subArtType;
    private int isTeacher;
    private int teacherLevelId;
    /**
     * Both values are overwritten by each response or by the cached JSON; onPullUpToRefresh
     * compares them to decide whether another page exists.
     */
    private int currPage; //当前页
    private int totalPages; //总页数
    /**
     * Holds the id of the last tapped teacher video, read from the row at click time.
     */
    private int tvideoId;

    private boolean isFirst = true;
    private boolean flag = false;
    private boolean flag1 = false;
    private ScrollView scrollView;
    /**
     * Holds the id of the last tapped teacher avatar, read from the row at click time.
     */
    private int teacherId;

    /**
     * Runs before onCreateView, so preUri and isActivity are already set when the first request
     * and the first getView happen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultArtType = SharedPrefer.getDefaultArtType();
        preUri = SharedPrefer.getPreUri();
        // The cast throws ClassCastException if this fragment is placed in any other activity.
        mainActivity = (MainActivity) getActivity();
        // Restores the flag saved by the boolean constructor, because a recreated fragment skips
        // that constructor and would otherwise keep the default false.
        if (getArguments() != null) {
            isActivity = getArguments().getBoolean("isActivity");
        }
    }

    /**
     * Builds four image option sets that differ only in their placeholder image. Each keeps images
     * on disk but not in memory, and draws with a corner radius of 0.
     */
    private void initAsyncImageLoader() {// 初始化图片加载
        mImageLoader = ImageLoader.getInstance();
        // ====用户头像====
        mOptionsUserHeadImage = new DisplayImageOptions.Builder()
                // 设置图片在下载期间显示的图片
                .showImageOnLoading(R.mipmap.main_content_item_default_head_pic)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.mipmap.main_content_item_default_head_pic)
                // 设置图片加载/解码过程中错误时候显示的图片
                .showImageOnFail(R.mipmap.main_content_item_default_head_pic)
                // 设置下载的图片是否缓存在内存中
                .cacheInMemory(false)
                // 设置下载的图片是否缓存在SD卡中
                .cacheOnDisk(true)
                // 保留Exif信息
                .considerExifParams(true)
                // 设置图片以如何的编码方式显示
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                // 设置图片的显示方式
                .displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
        // ====大师底片====
        mOptionsTeacherBgImage = new DisplayImageOptions.Builder()
                // 设置图片在下载期间显示的图片
                .showImageOnLoading(R.mipmap.main_item_default_fang)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.mipmap.main_item_default_fang)
                .showImageOnFail(R.mipmap.main_item_default_fang)//
                .cacheInMemory(false)//
                .cacheOnDisk(true)//
                .considerExifParams(true)//
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//
                .displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
        // ==== 用户底片 ====
        mOptionsUserBgImg = new DisplayImageOptions.Builder()
                // 设置图片在下载期间显示的图片
                .showImageOnLoading(R.mipmap.main_item_default_fang)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.mipmap.main_item_default_fang).showImageOnFail(R.mipmap.main_item_default_fang)//
                .cacheInMemory(false)//
                .cacheOnDisk(true)//
                .considerExifParams(true)//
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//
                .displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
        // ====轮播图====
        mOptionsAdvertisement = new DisplayImageOptions.Builder()
                // 设置图片在下载期间显示的图片
                .showImageOnLoading(R.mipmap.app_banner)
                // 设置图片Uri为空或是错误的时候显示的图片
                .showImageForEmptyUri(R.mipmap.app_banner).showImageOnFail(R.mipmap.app_banner)//
                .cacheInMemory(false)//
                .cacheOnDisk(true)//
                .considerExifParams(true)//
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)//
                .displayer(new RoundedBitmapDisplayer(0)).resetViewBeforeLoading(true).build();
    }

    /**
     * View setup order matters: the image loader options must exist before the adapter draws rows,
     * and the refresh listener is attached before the first request is sent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        teacher = inflater.inflate(R.layout.view_teacher, container, false);
        refreshListView = (PullToRefreshListView) teacher.findViewById(R.id.pull_to);
        // These three stored filters are sent with every request, including later pull-down and
        // pull-up requests.
        artType = SharedPrefer.getBigArtTypeNum();
        subArtType = SharedPrefer.getLittleArtTypeNum();
        teacherLevelId = SharedPrefer.getTeacherLeverNum();
        Log.e("teacher", "arttype=" + artType);
        Log.e("teacher", "subArtType=" + subArtType);
        Log.e("teacher", "teacherLevelId=" + teacherLevelId);
        initAsyncImageLoader();
        initRefreshView();
        // The application context is used for inflating rows, while clicks start activities from
        // the fragment's host activity.
        adapter = new HomeTeacherAdapter(getActivity().getApplicationContext(),list);
        refreshListView.setAdapter(adapter);
        boolean bool = false;
        // Passing false marks this as the initial load, the only request that may open
        // TeacherNotCommentActivity; both refresh paths pass true.
        getTeacherInfoFromServer(artType, subArtType, teacherLevelId, 1, bool);

        return teacher;
    }

    /**
     * The page parameter shadows the field of the same name, and the callbacks read the parameter,
     * meaning the page that was actually requested. The bool argument is false only for the
     * initial load.
     */
    private void getTeacherInfoFromServer(int artType, int subArtType, int teacherLevelId, int page, final boolean bool) {
        // The filters are sent under the keys type (artType), currPage, num (subArtType) and
        // number (teacherLevelId), wrapped as one JSON string in requestData, beside userId and
        // ak.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("type", artType);
            jsonObject.put("currPage", page);
            jsonObject.put("num", subArtType);
            jsonObject.put("number", teacherLevelId);
            RequestParams params = new RequestParams();
            params.put("requestData", jsonObject.toString());
            params.put("userId", SharedPrefer.getUserId());
            params.put("ak", SharedPrefer.getUserAk());
            AsyncHttpClient client = new AsyncHttpClient();
            // Both the connect and response timeouts are 3000 ms, so a slow server quickly falls
            // into onFailure and its cache fallback.
            client.setTimeout(3000);
            client.setResponseTimeout(3000);
            client.post("https://api.example/ping/appIndex/ping", params, new JsonHttpResponseHandler() {

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    // The response can arrive after the fragment has been detached, and
                    // getActivity() then returns null; returning early avoids the Toast and view
                    // work below.
                    if (getActivity() == null) {
                        return;
                    }
                    Toast.makeText(getActivity(), "你的网络不给力噢", Toast.LENGTH_LONG).show();
                    Log.e(TAG, "error拜师:" + errorResponse);
                    // On a failed later page, the page field goes back to the last loaded page, so
                    // the next pull-up asks for the same page again. For example, if page 3 fails,
                    // the field goes back to 2.
                    if (page > 1) {
                        TeacherFragment.this.page = page - 1;
                    } else if (SDCardUtil.isExtraStorage()) {
                        String response = SDCardUtil.ReadStoragePublic("main1.txt");
                        parseJson(response);
                    }
                    // Hides the refresh indicator even when nothing could be loaded, so the list
                    // does not stay stuck in the refreshing state.
                    refreshListView.onRefreshComplete();
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.i(TAG, "response拜师:" + response);
                    // Checked after the log line but before any Toast, Intent or cache write, all
                    // of which need the activity.
                    if (getActivity() == null) {
                        return;
                    }
                    // A result of 100 means the page loaded; any result other than 100, 103, 400
                    // or 401 leaves the list unchanged.
                    if (response.optInt("result") == 100) {
                        // Stores the whole response as text, so a later first-page failure can
                        // show this data offline.
                        if (SDCardUtil.isExtraStorage()) {
                            SDCardUtil.WriteStoragePublic(getActivity().getApplicationContext(), "main1.txt", "" + response);
                        }
                        // The server's preUri is used for this session only if none is stored yet;
                        // a stored value, read in onCreate, is otherwise kept.
                        if (SharedPrefer.getPreUri().equals("")) {
                            preUri = response.optString("preUri");
                        }
                        isTeacher = response.optInt("isTeacher");
                        currPage = response.optInt("currPage");
                        totalPages = response.optInt("totalPages");
                        String bannerAndroidUri = response.optString("bannerAndroidUri");
                        // On the initial load only, and only if the host did not ask to skip it, a
                        // teacher account (isTeacher 1) is sent to TeacherNotCommentActivity.
                        if (bool == false && isActivity==false&& isTeacher == 1) {
                            Intent intent = new Intent(getActivity(), TeacherNotCommentActivity.class);
                            startActivity(intent);
                        }
                        // The lookup lists are saved only by an unfiltered request for page 1,
                        // where all three filters are 0.
                        if (artType == 0 && subArtType == 0 && teacherLevelId == 0 && currPage == 1) {
                            String baseArtTypeList = response.optString("baseArtTypeList");
                            String teacherLevelList = response.optString("teacherLevelList");
                            String artTypeMap = response.optString("artTypeMap");
                            String hotWords = response.optString("hotWords");
                            String hotTeachers = response.optString("hotTeachers");
                            // This local preUri shadows the field, so this block updates only the
                            // stored value and not the one used for image URIs.
                            String preUri = response.optString("preUri");
                            SharedPrefer.saveBigArtType(baseArtTypeList);
                            SharedPrefer.saveLittleArtType(artTypeMap);
                            SharedPrefer.saveTeacherLever(teacherLevelList);
                            SharedPrefer.saveHotTeachers(hotTeachers);
                            SharedPrefer.saveHotWords(hotWords);
                            SharedPrefer.savePreUri(preUri);
                        }
                        // Each element is copied field by field into a HomeTeacherEntity. Missing
                        // keys become "" or 0 through optString and optInt, so a sparse entry
                        // still produces a row.
                        JSONArray arr = response.optJSONArray("list");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject job = arr.optJSONObject(i);
                                HomeTeacherEntity entity = new HomeTeacherEntity();
                                entity.setTimg(job.optString("timg"));
                                entity.setUimg(job.optString("uimg"));
                                entity.setTeacherPhoto(job.optString("teacherPhoto"));
                                entity.setTitle(job.optString("title"));
                                entity.setScore(job.optInt("score"));
                                entity.setArtType(job.optInt("artType"));
                                entity.setArtName(job.optString("artName"));
                                entity.setTeacherName(job.optString("teacherName"));
                                entity.setUserName(job.optString("userName"));
                                entity.setCreateTime(job.optString("createTime"));
                                entity.setTeacherId(job.optInt("teacherId"));
                                entity.setUserId(job.optInt("userId"));
                                entity.setVideoId(job.optInt("videoId"));
                                entity.setTvideoId(job.optInt("tvideoId"));
                                entity.setLevelName(job.optString("levelName"));
                                entity.setvTag(job.optString("vTag"));
                                entity.setSubArtName(job.optString("subArtName"));
                                list.add(entity);
                            }
                        }
                        // Called even when the list is absent, which simply redraws the rows
                        // already loaded.
                        adapter.notifyDataSetChanged();
                    } else if (response.optInt("result") == 103) {
                        // A result of 103 means nothing matched the filters. Any fallback rows the
                        // server sends are still appended, and the adapter is notified only when
                        // the list array exists.
                        Toast.makeText(getActivity(), "没有找到哦！看看其他的吧", Toast.LENGTH_SHORT).show();
                        JSONArray arr = response.optJSONArray("list");
                        if (arr != null) {
                            for (int i = 0; i < arr.length(); i++) {
                                JSONObject job = arr.optJSONObject(i);
                                HomeTeacherEntity entity = new HomeTeacherEntity();
                                entity.setTimg(job.optString("timg"));
                                entity.setUimg(job.optString("uimg"));
                                entity.setTeacherPhoto(job.optString("teacherPhoto"));
                                entity.setTitle(job.optString("title"));
                                entity.setScore(job.optInt("score"));
                                entity.setArtType(job.optInt("artType"));
                                entity.setArtName(job.optString("artName"));
                                entity.setTeacherName(job.optString("teacherName"));
                                entity.setUserName(job.optString("userName"));
                                entity.setCreateTime(job.optString("createTime"));
                                entity.setTeacherId(job.optInt("teacherId"));
                                entity.setUserId(job.optInt("userId"));
                                entity.setVideoId(job.optInt("videoId"));
                                entity.setTvideoId(job.optInt("tvideoId"));
                                entity.setLevelName(job.optString("levelName"));
                                entity.setvTag(job.optString("vTag"));
                                entity.setSubArtName(job.optString("subArtName"));
                                list.add(entity);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    } else if (response.optInt("result") == 400) {
                        //结果码 400 时自动调用登录接口
                        AutoLogin.autoLogin(SharedPrefer.getUserId(), SharedPrefer.getToken());
                        if (SharedPrefer.getResultCode() == 100) {
                        }
                    } else if (response.optInt("result") == 401) {
                        // A result of 401 signs the user out locally by writing "0" to the stored
                        // user id, avatar and ak, then opens LoginActivity.
                        // checkIfNeedToGoRegister treats that "0" id as logged out.
                        Toast.makeText(getActivity(), "账号存在异常，请重新登录", Toast.LENGTH_SHORT).show();
                        if (isTeacher == 1) {
                            if (flag == false) {
                                flag = true;
                            }
                        }
                        SharedPrefer.saveUserId("0");
                        SharedPrefer.saveUserHeadUrl("0");
                        SharedPrefer.saveUserAk("0");
                        SharedPrefer.saveDefaultArtTyped(1);
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                }
            });
        } catch (JSONException e) {
            // A JSONException while building the request only prints the stack trace, so no
            // request is sent and the refresh indicator is left alone.
            e.printStackTrace();
        }
    }

    /**
     * Mode.BOTH turns on both gestures: pulling down reloads page 1, and pulling up asks for the
     * next page.
     */
    private void initRefreshView() {
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setPullToRefreshOverScrollEnabled(false);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Sending message 0 to the handler ends the refresh animation before the request
                // is made, so the indicator does not wait for the network.
                Message msg = Message.obtain();
                msg.what = 0;
                handler.sendMessage(msg);
                // 清空数据
                if (list != null) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
                // 下拉刷新，网络请求的页数回归第一页
                page = 1;
                // Clearing before the request means a failed reload leaves the list empty, or
                // filled from the cache, since page is 1.
                getTeacherInfoFromServer(artType, subArtType, teacherLevelId, page, true);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // currPage and totalPages come from the last response. For example, with currPage
                // 3 and totalPages 3, no request is made and only the toast appears; with currPage
                // 2 it asks for page 3.
                if (currPage >= totalPages) {
                    Toast.makeText(getActivity(), "已经是最后一页啦", Toast.LENGTH_SHORT).show();
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    //表示上拉刷新，网络请求的页数递增，不执行clear方法,继续追加数据
                    page++;
                    // The page number is raised before the request; onFailure lowers it again if
                    // this page fails.
                    getTeacherInfoFromServer(artType, subArtType, teacherLevelId, page, true);
                }
            }
        });
    }

    /**
     * A Handler made with no Looper binds to the thread that creates the fragment. In this file,
     * message 0 is only sent from the refresh callbacks, where it finishes the pull animation.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    refreshListView.onRefreshComplete();
                    break;
            }
        }
    };

    /**
     * Inner class so that rows can use the fragment's image loader, options, preUri and
     * startActivity.
     */
    public class HomeTeacherAdapter extends BaseAdapter {
        private List<HomeTeacherEntity> lists = new ArrayList<>();
        private Context context;

        /**
         * The list passed in is kept by reference, not copied, so later changes to it show up
         * after notifyDataSetChanged.
         */
        public HomeTeacherAdapter(Context context, List<HomeTeacherEntity> lists) {
            super();
            this.context = context;
            this.lists = lists;
        }
        /**
         * Counts the outer list; onCreateView passed that same list as lists, so both fields name
         * one object.
         */
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        /**
         * The row position serves as its id, so ids are not stable across refreshes.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds a row in four parts: the teacher avatar, the category and tag texts, the relative
         * time, and the coloured comment text. It also loads the teacher and student video images,
         * sets the score stars, and installs click listeners that use this row's position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row reuses its ViewHolder from the tag, so findViewById runs only once
            // per inflated view.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_home_listshow, null);
                viewHolder = new ViewHolder();
                viewHolder.home_teacher_head = (CircleImageView) convertView.findViewById(R.id.home_teacher_head);
                viewHolder.home_teacher_name = (TextView) convertView.findViewById(R.id.home_teacher_name);
                viewHolder.home_teacher_classfy = (TextView) convertView.findViewById(R.id.home_teacher_classfy);
                viewHolder.home_teacher_date = (TextView) convertView.findViewById(R.id.home_teacher_date);
                viewHolder.home_teacher_comment = (TextView) convertView.findViewById(R.id.home_teacher_comment);
                viewHolder.home_teacher_videophoto = (ImageView) convertView.findViewById(R.id.home_teacher_videophoto);
                viewHolder.home_teacher_tag = (TextView) convertView.findViewById(R.id.home_teacher_tag);
                viewHolder.home_teacher_level = (TextView) convertView.findViewById(R.id.home_teacher_level);
                viewHolder.home_student_videophoto = (ImageView) convertView.findViewById(R.id.home_student_videophoto);
                viewHolder.home_image_result = (ImageView) convertView.findViewById(R.id.home_image_result);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // The image address is preUri plus the path stored in the entry, plus a fixed suffix
            // that is appended unchanged.
            String userPhotoUri = preUri + lists.get(position).getTeacherPhoto() + "@90h_90w_0e";
            // 异步加载图片
            mImageLoader.displayImage(userPhotoUri, viewHolder.home_teacher_head, mOptionsUserHeadImage);
            // Listeners are set again on every bind, so a recycled view always opens the entry now
            // at this position and not the one it showed before.
            viewHolder.home_teacher_head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    teacherId = lists.get(position).getTeacherId();
                    Intent intent = new Intent(getActivity(), StarHomeActivity.class);
                    intent.putExtra("type", 2);
                    intent.putExtra("teacherId", teacherId);
                    startActivity(intent);
                }
            });
            // Reading list here and lists elsewhere gives the same entry, because both name one
            // object.
            viewHolder.home_teacher_name.setText(list.get(position).getTeacherName());
            viewHolder.home_teacher_classfy.setText(lists.get(position).getArtName() + " ● "+lists.get(position).getSubArtName());
            viewHolder.home_teacher_classfy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity().getApplicationContext(), HomeAskTeacherActivity.class);
                    intent.putExtra("type",lists.get(position).getArtType());
                    startActivity(intent);
                }
            });
            viewHolder.home_teacher_tag.setText(lists.get(position).getvTag());
            viewHolder.home_teacher_level.setText(lists.get(position).getLevelName());
            // createTime is parsed with the pattern below and shown as relative text. On
            // ParseException the stack trace is printed and the date view keeps its old text.
            String time = lists.get(position).getCreateTime();
            try {
                long second = stringToLong(time,"yyyy-MM-dd hh:mm:ss");
                viewHolder.home_teacher_date.setText("" + showTimeRules(second));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The comment reads 点评了 followed by the user's name, 的作品 and the quoted title. The
            // name-and-title part is coloured blue and the leading words grey.
            String comment = "点评了" + lists.get(position).getUserName() + "的作品  “" + lists.get(position).getTitle()+"”";
            String string=lists.get(position).getUserName()+"的作品  “" + lists.get(position).getTitle()+"”";
            // For userName "A" and title "B", string is A的作品 followed by two spaces and the quoted
            // B, which has 8 characters. It is found right after 点评了, so start is 3 and end is 11.
            int start=comment.indexOf(string);
            int end=start+string.length();
            SpannableStringBuilder style=new SpannableStringBuilder(comment);
            style.setSpan(new ForegroundColorSpan(Color.rgb(0,151,255)),
                    start,end,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.home_teacher_comment.setText(style);
            // The grey span covers 0 up to start. The second setText is the one that shows both
            // spans.
            style.setSpan(new ForegroundColorSpan(Color.rgb(124,124,124)),
                    0,start,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            viewHolder.home_teacher_comment.setText(style);
            // Same addressing as the avatar, but with the other fixed suffix, for the teacher's
            // video image.
            String TimgUri = preUri + list.get(position).getTimg() + "@280h_280w_0e";
            // 异步加载图片
            mImageLoader.displayImage(TimgUri,viewHolder.home_teacher_videophoto, mOptionsTeacherBgImage);
            viewHolder.home_teacher_videophoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tvideoId = lists.get(position).getTvideoId();
                    title= lists.get(position).getTitle();
                    Intent intent = new Intent(getActivity(), TVideoDetailActivity.class);
                    intent.putExtra("tvideoId",tvideoId);
                    intent.putExtra("title",title);
                    startActivity(intent);
                }
            });
            // The student's image uses the same suffix; tapping it passes both the video id and
            // the uimg path to VideoDetailActivity.
            String UimgUri = preUri + list.get(position).getUimg() + "@280h_280w_0e";
            // 异步加载图片
            mImageLoader.displayImage(UimgUri, viewHolder.home_student_videophoto, mOptionsUserBgImg);
            viewHolder.home_student_videophoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    videoId = lists.get(position).getVideoId();
                    uimg = lists.get(position).getUimg();
                    Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("videoId",videoId);
                    intent.putExtra("imgUri",uimg);
                    startActivity(intent);
                }
            });
            // A score from 1 to 5 picks the matching star image and 0 clears it. Any other value
            // leaves whatever image the recycled view already had.
            int score = lists.get(position).getScore();
            switch (score){
                case 0:
                    viewHolder.home_image_result.setImageDrawable(null);
                    break;
                case 1:
                    viewHolder.home_image_result.setImageResource(R.mipmap.xing_a1);
                    break;
                case 2:
                    viewHolder.home_image_result.setImageResource(R.mipmap.xing_a2);
                    break;
                case 3:
                    viewHolder.home_image_result.setImageResource(R.mipmap.xing_a3);
                    break;
                case 4:
                    viewHolder.home_image_result.setImageResource(R.mipmap.xing_a4);
                    break;
                case 5:
                    viewHolder.home_image_result.setImageResource(R.mipmap.xing_a5);
                    break;
            }
            return convertView;
        }
        /**
         * Caches the row's child views so that binding a recycled row does not search the view
         * tree again.
         */
        class ViewHolder {
            CircleImageView home_teacher_head;
            TextView home_teacher_name;
            TextView home_teacher_classfy;
            TextView home_teacher_date;
            TextView home_teacher_comment;
            ImageView home_teacher_videophoto;
            TextView home_teacher_tag;
            TextView home_teacher_level;
            ImageView home_student_videophoto;
            ImageView home_image_result;
            RelativeLayout student_video,teacher_video;
        }
    }

    /**
     * Replays a stored response through the same field mapping as a live page. It sets preUri,
     * currPage and totalPages, and appends the rows without clearing the list first. Null or empty
     * text only refreshes the adapter and ends the pull animation.
     */
    private void parseJson(String str) {
        try {
            // This branch is taken when no cache was ever written, for example on a first run with
            // no network.
            if (str == null || "".equals(str)) {
                adapter.notifyDataSetChanged();
                refreshListView.onRefreshComplete();
            } else {
                JSONObject jsonObject = new JSONObject(str);
                if (jsonObject == null || "".equals(jsonObject)) {
                } else {
                    // As with a live response, a stored preUri is kept, and the cached one is used
                    // only when none is stored.
                    if (SharedPrefer.getPreUri().equals("")) {
                        preUri = jsonObject.optString("preUri");
                    }
                    // These cached values drive the pull-up end check just as live ones do.
                    currPage = jsonObject.optInt("currPage");
                    totalPages = jsonObject.optInt("totalPages");
                    String bannerAndroidUri = jsonObject.optString("bannerAndroidUri");
                    // The adapter is notified only when the cached text holds a list array, but
                    // the refresh always completes.
                    JSONArray arr = jsonObject.optJSONArray("list");
                    if (arr != null) {
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject job = arr.optJSONObject(i);
                            HomeTeacherEntity entity = new HomeTeacherEntity();
                            entity.setTimg(job.optString("timg"));
                            entity.setUimg(job.optString("uimg"));
                            entity.setTeacherPhoto(job.optString("teacherPhoto"));
                            entity.setTitle(job.optString("title"));
                            entity.setScore(job.optInt("score"));
                            entity.setArtType(job.optInt("artType"));
                            entity.setArtName(job.optString("artName"));
                            entity.setTeacherName(job.optString("teacherName"));
                            entity.setUserName(job.optString("userName"));
                            entity.setCreateTime(job.optString("createTime"));
                            entity.setTeacherId(job.optInt("teacherId"));
                            entity.setUserId(job.optInt("userId"));
                            entity.setVideoId(job.optInt("videoId"));
                            entity.setTvideoId(job.optInt("tvideoId"));
                            entity.setLevelName(job.optString("levelName"));
                            entity.setvTag(job.optString("vTag"));
                            entity.setSubArtName(job.optString("subArtName"));
                            list.add(entity);
                        }
                        adapter.notifyDataSetChanged();
                    }
                    refreshListView.onRefreshComplete();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the video recorder from the QupaiService plugin. If the service is not available, it
     * only shows a Toast. Otherwise it sets up the session (600 s limit, default bitrate, importer
     * on, watermark, no editor page) and calls initRecord before showRecordPage.
     */
    private void recordVideo() {
        QupaiService teltaroService = AlibabaSDK.getService(QupaiService.class);
        if (null == teltaroService) {
            Toast.makeText(getActivity(), "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
        } else {
            // The watermark path and position must be set before build(), because the session info
            // is built once and passed to initRecord.
            waterMarkPath = Contant.WATER_MARK_PATH;
            //步骤 1： 在 VideoSessionCreateInfo 类中设置视频录制参数
            VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                    .setOutputDurationLimit(600.0F)
                    .setOutputVideoBitrate(Contant.DEFAULT_BITRATE)
                    .setHasImporter(true)
                    .setWaterMarkPath(waterMarkPath)
                    .setWaterMarkPosition(mWaterMark)
                    .setHasEditorPage(false)
                    .build();

            //步骤 2：初始化录制
            teltaroService.initRecord(info);
            // The guide flag is read before the record page is shown and then reset to false, so
            // only the next call after the flag is set to true can pass true.
            AppGlobalSetting sp = new AppGlobalSetting(getActivity());
            Boolean isGuideShow = sp.getBooleanGlobalItem("Teltaro_has_video_exist_in_user_list_pref", false);
            //步骤 3：调用录制,参数 isGuideShow 是否弹出导航动画
            teltaroService.showRecordPage(getActivity(), RequestCode.RECORDE_SHOW, isGuideShow, new FailureCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    //拍摄失败回调
                    Toast.makeText(getActivity(), "onFailure:" + msg + "CODE" + code, Toast.LENGTH_LONG).show();
                }
            });
            // Runs right after showRecordPage returns, so it does not depend on whether recording
            // succeeds.
            sp.saveGlobalConfigItem("Teltaro_has_video_exist_in_user_list_pref", false);
        }

    }

    /**
     * Returns true after opening LoginActivity when no user is signed in, meaning the stored user
     * id is empty or "0".
     */
    private boolean checkIfNeedToGoRegister() {
        boolean bool = false;
        String myId = SharedPrefer.getUserId();
        // "0" is the value the 401 branch writes when it signs the user out, so both cases count
        // as logged out.
        if (myId.length() <= 0 || myId.equals("0")) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), LoginActivity.class);
            startActivity(intent);
            bool = true;
        }
        return bool;
    }

    //String转成long型
    public long stringToLong(String strTime, String formatType)
            throws ParseException {
        // Uses the same pattern string for parsing; a text that does not match throws
        // ParseException to the caller.
        Date date = stringToDate(strTime, formatType); // String类型转成date类型
        // A null date is turned into 0, which showTimeRules would then format as an MM-dd date.
        if (date == null) {
            return 0;
        } else {
            long currentTime = dateToLong(date); // date类型转成long类型
            return currentTime;
        }
    }

    //date类型转换为long类型
    public long dateToLong(Date date) {
        return date.getTime();
    }

    //string类型转换为date类型
    //formatType格式为yyyy-MM-dd HH:mm:ss//yyyy年MM月dd日 HH时mm分ss秒
    //strTime的时间格式必须要与formatType的时间格式相同
    public Date stringToDate(String strTime, String formatType)
            throws ParseException {
        // A new SimpleDateFormat is made on each call and uses the default locale and time zone.
        // Only the beginning of strTime has to match the pattern.
        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
        Date date = null;
        date = formatter.parse(strTime);
        return date;
    }

    /**
     * Turns a past time in milliseconds into short relative text: 刚刚, minutes ago, hours ago, or
     * the MM-dd date once a day or more has passed.
     */
    private String showTimeRules(long originTime) {
        // 距今经过的毫秒数
        long x = System.currentTimeMillis() - originTime;
        String s;
        // For example, 1,800,000 ms ago gives 30分钟前, and 7,200,000 ms ago gives 2小时前. A time in
        // the future makes x negative and also gives 刚刚.
        if (x < 5 * 60 * 1000) {
            // 0-5分钟
            s = "刚刚";
        } else if (x < 60 * 60 * 1000) {
            // 5分钟-1小时
            int y = (int) (x / (60 * 1000));
            s = y + "分钟前";
        } else if (x < 24 * 60 * 60 * 1000) {
            // 1小时-1天
            int y = (int) (x / (60 * 60 * 1000));
            s = y + "小时前";
        } else {
            // Past 86,400,000 ms, only the month and day are shown, in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            s = sdf.format(originTime);
        }
        return s;
    }
}
