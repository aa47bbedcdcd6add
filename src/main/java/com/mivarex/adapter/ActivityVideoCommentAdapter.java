/*
 * Maps an event-video comment onto the shared comment row: the commenter's photo path, name and
 * text go straight through, and only the time is reformatted.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;

import com.mivarex.entity.ActivityVideoCommentEntity;

/** The rows of the comments on an event's video. */
public class ActivityVideoCommentAdapter extends CommentListAdapter<ActivityVideoCommentEntity> {

    public ActivityVideoCommentAdapter(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    protected String photo(ActivityVideoCommentEntity comment) {
        return comment.getUserPhoto();
    }

    @Override
    protected String name(ActivityVideoCommentEntity comment) {
        return comment.getUserName();
    }

    @Override
    protected String time(ActivityVideoCommentEntity comment) {
        // createTime is parsed with the "yyyy-MM-dd HH:mm:ss" pattern in showTime; text that does
        // not fit is shown unchanged.
        return showTime(comment.getCreateTime());
    }

    @Override
    protected String content(ActivityVideoCommentEntity comment) {
        return comment.getContent();
    }
}
