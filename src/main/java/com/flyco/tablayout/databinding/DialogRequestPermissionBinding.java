/*
 * Binds the permission-request dialog layout, whose root is a ScrollView, to typed fields for its
 * settings button, list and two text views. inflate builds the view tree and hands it to bind.
 * bind looks up each child by id and either returns a binding holding all of them or throws,
 * naming the first missing id.
 */
package com.flyco.tablayout.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.flyco.tablayout.R;

public final class DialogRequestPermissionBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final Button gotoSettings;

  /**
   * Not a child view: bind fills it with the root itself, so it is the same object getRoot
   * returns.
   */
  public final ScrollView llRoot;

  public final RecyclerView rvList;

  public final TextView tvDesc;

  public final TextView tvTitle;

  private DialogRequestPermissionBinding(@NonNull ScrollView rootView,
      @NonNull Button gotoSettings, ScrollView llRoot, RecyclerView rvList, TextView tvDesc,
      TextView tvTitle) {
    this.rootView = rootView;
    this.gotoSettings = gotoSettings;
    this.llRoot = llRoot;
    this.rvList = rvList;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogRequestPermissionBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogRequestPermissionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false still lets parent supply layout params. Because the view
    // is added by hand afterwards, parent must be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_request_permission, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogRequestPermissionBinding bind(@NonNull View rootView) {
    // id holds the last looked-up view id, reported if that view is missing.
    int id;
    missingId: {
      id = R.id.goto_settings;
      Button gotoSettings = ViewBindings.findChildViewById(rootView, id);
      if (gotoSettings == null) {
        break missingId;
      }

      // If the root is not a ScrollView, this throws ClassCastException rather than the
      // missing-view error, and only after goto_settings was found.
      ScrollView llRoot = (ScrollView) rootView;

      id = R.id.rv_list;
      RecyclerView rvList = ViewBindings.findChildViewById(rootView, id);
      if (rvList == null) {
        break missingId;
      }

      id = R.id.tvDesc;
      TextView tvDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      return new DialogRequestPermissionBinding((ScrollView) rootView, gotoSettings, llRoot, rvList,
          tvDesc, tvTitle);
    }
    // Lookups stop at the first missing view. If rv_list is absent, id still holds R.id.rv_list
    // and the message names that resource, even when later views are also absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
