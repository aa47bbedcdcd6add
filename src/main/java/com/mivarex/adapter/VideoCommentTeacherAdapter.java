/*
 * Fills the shared comment row for a teacher's video, reading the avatar from photoUri and the
 * name from nickName instead of the user fields the other comment lists use.
 */
package com.mivarex.adapter;

import android.app.Activity;
import android.content.Context;

import com.mivarex.entity.VideoCommentTeacherEntity;
import com.mivarex.utils.TimeUtils;

/** The rows of the comments on a teacher's video. */
public class VideoCommentTeacherAdapter extends CommentListAdapter<VideoCommentTeacherEntity> {

    public VideoCommentTeacherAdapter(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    protected String photo(VideoCommentTeacherEntity comment) {
        return comment.getPhotoUri();
    }

    @Override
    protected String name(VideoCommentTeacherEntity comment) {
        return comment.getNickName();
    }

    @Override
    protected String time(VideoCommentTeacherEntity comment) {
        // Skips showTime's string parsing: the entity's time goes straight to
        // TimeUtils.showTimeRules, so it must already be in the form that method takes.
        return TimeUtils.showTimeRules(comment.getCreateTime());
    }

    @Override
    protected String content(VideoCommentTeacherEntity comment) {
        return comment.getContent();
    }
}
