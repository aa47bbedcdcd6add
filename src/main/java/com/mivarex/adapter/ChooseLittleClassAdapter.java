package com.mivarex.adapter;

import android.content.Context;

import com.mivarex.entity.ArtTypeEntity;

import java.util.List;

/** The grid of the sub-categories of an art category, one of them highlighted. */
public class ChooseLittleClassAdapter extends ChooseClassAdapter<ArtTypeEntity> {

    public ChooseLittleClassAdapter(Context ctx, List<ArtTypeEntity> list) {
        super(ctx, list);
    }

    @Override
    protected String name(ArtTypeEntity item) {
        // The cell shows the sub-category's name exactly as stored.
        return item.getName();
    }
}
