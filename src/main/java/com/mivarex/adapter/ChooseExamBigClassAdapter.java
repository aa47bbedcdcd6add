package com.mivarex.adapter;

import android.content.Context;

import com.mivarex.entity.BaseArtTypeEntity;

import java.util.List;

/** The grid of the main art categories, one of them highlighted. */
public class ChooseExamBigClassAdapter extends ChooseClassAdapter<BaseArtTypeEntity> {

    public ChooseExamBigClassAdapter(Context ctx, List<BaseArtTypeEntity> list) {
        super(ctx, list);
    }

    @Override
    protected String name(BaseArtTypeEntity item) {
        // The cell shows the category's name exactly as stored.
        return item.getName();
    }
}
