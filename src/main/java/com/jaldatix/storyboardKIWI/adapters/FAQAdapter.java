/*
 * Lists FAQ questions and, on a tap, swaps the list for a detail screen. The tap builds an
 * FAQDetailFragment from the question and the answer. It passes the reload callback through a
 * static field on FAQDetailFragment and flips the visibility of two static layouts on
 * FAQFragmentServices. Then it adds the detail to the activity's back stack. Both static layouts
 * must already be set when a row is tapped, since the click uses them directly.
 */
package com.jaldatix.storyboardKIWI.adapters;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.example.KIWI.R;
import com.jaldatix.storyboardKIWI.FAQDetailFragment;
import com.jaldatix.storyboardKIWI.FAQFragmentServices;
import com.jaldatix.storyboardKIWI.model.FAQModel;

import java.util.List;

/**
 * One row per question. A tap shows the answer in FAQFragmentServices.ll_faq_container in place of
 * the list; reloadCallback brings the list back when the detail is left.
 */
public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.ViewHolder> {
    private final FragmentActivity activity;
    private final List<FAQModel> faqList;
    private final FAQDetailFragment.ReloadFragment reloadFragment;

    public FAQAdapter(FragmentActivity activity, List<FAQModel> faqList, FAQDetailFragment.ReloadFragment reloadFragment) {
        this.activity = activity;
        this.faqList = faqList;
        this.reloadFragment = reloadFragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.faq_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final FAQModel faq = faqList.get(position);
        holder.tv_faq_question.setText(faq.question);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FAQDetailFragment fragment = new FAQDetailFragment();
                Bundle bundle = new Bundle();
                bundle.putString("ques", faq.question);
                bundle.putString("answer", faq.answer);
                fragment.setArguments(bundle);
                // The callback travels through a static field, not the bundle, so the latest tap
                // on any FAQAdapter decides which callback the detail gets.
                FAQDetailFragment.reloadCallback = reloadFragment;
                // The container is made visible before the transaction because the detail is added
                // into ll_faq_container and would stay unseen while that layout is gone.
                FAQFragmentServices.ll_ffaq.setVisibility(View.GONE);
                FAQFragmentServices.ll_faq_container.setVisibility(View.VISIBLE);
                // With add and addToBackStack, Back removes just this detail again; the
                // transaction itself never restores the two layouts' visibility.
                activity.getSupportFragmentManager().beginTransaction()
                        .add(R.id.ll_faq_container, fragment).addToBackStack(null).commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return faqList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_faq_question;

        ViewHolder(View view) {
            super(view);
            tv_faq_question = view.findViewById(R.id.tv_faq_question);
        }
    }
}
