/*
 * Binds the local word bank fragment's empty-state text and list to final fields. Only the
 * three-argument inflate is offered, and it ends in bind, which checks both ids before casting the
 * root to LinearLayout.
 */
package com.example.test.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.evnotec.inputmethod.R;

public final class FragmentLocalWordBankBinding {
  @NonNull
  public final LinearLayout rootView;

  @NonNull
  public final TextView emptyList;

  @NonNull
  public final RecyclerView list;

  public FragmentLocalWordBankBinding(@NonNull LinearLayout rootView,
      @NonNull TextView emptyList, @NonNull RecyclerView list) {
    this.rootView = rootView;
    this.emptyList = emptyList;
    this.list = list;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLocalWordBankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the fragment's container as parent lets the inflater build layout params from it
    // while still returning the layout root. For example, inflate(inflater, container, false)
    // leaves adding the root to the caller.
    View root = inflater.inflate(R.layout.fragment_local_word_bank, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLocalWordBankBinding bind(@NonNull View rootView) {
    // Each lookup records its id so a missing view can be reported by name.
    int id;
    missingId: {
      id = R.id.empty_list;
      TextView emptyList = ViewBindings.findChildViewById(rootView, id);
      if (emptyList == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      // Both views exist by this point; a root that is not a LinearLayout would throw
      // ClassCastException here.
      return new FragmentLocalWordBankBinding((LinearLayout) rootView, emptyList, list);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
