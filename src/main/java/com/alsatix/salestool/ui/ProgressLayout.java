package com.alsatix.salestool.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.Collections;
import java.util.List;

/**
 * Layout que troca o seu conteúdo por um indicador de progresso enquanto os dados carregam.
 */
public class ProgressLayout extends RelativeLayout {

    private ProgressBar progressBar;

    public ProgressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(progressBar, params);
    }

    // esconde o conteúdo e mostra o progresso
    public void showProgress() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(child == progressBar ? View.VISIBLE : View.GONE);
        }
    }

    public void showContent() {
        showContent(Collections.<Integer>emptyList());
    }

    // mostra o conteúdo, menos os filhos cujo id está em skipIds
    public void showContent(List<Integer> skipIds) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean visivel = child != progressBar && !skipIds.contains(child.getId());
            child.setVisibility(visivel ? View.VISIBLE : View.GONE);
        }
    }
}
