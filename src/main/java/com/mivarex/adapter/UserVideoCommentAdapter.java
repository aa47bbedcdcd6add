/*
 * Feeds a user-video comment into the shared comment row, taking photo, name and content from the
 * entity unchanged.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;

import com.mivarex.entity.UserVideoCommentEntity;

/** The rows of the comments on a user's video. */
public class UserVideoCommentAdapter extends CommentListAdapter<UserVideoCommentEntity> {

    public UserVideoCommentAdapter(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    protected String photo(UserVideoCommentEntity comment) {
        return comment.getUserPhoto();
    }

    @Override
    protected String name(UserVideoCommentEntity comment) {
        return comment.getUserName();
    }

    @Override
    protected String time(UserVideoCommentEntity comment) {
        // Goes through showTime, so only a createTime in the "yyyy-MM-dd HH:mm:ss" form becomes a
        // relative time.
        return showTime(comment.getCreateTime());
    }

    @Override
    protected String content(UserVideoCommentEntity comment) {
        return comment.getContent();
    }
}
