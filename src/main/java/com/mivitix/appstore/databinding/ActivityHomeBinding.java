/*
 * Exposes the views of the activity_home layout as typed fields: five text views, a FrameLayout, a
 * LinearLayout, a HorizontalScrollView and a RecyclerView. inflate creates the tree and passes its
 * root to bind. bind looks up all nine child views in declaration order and throws at the first
 * one that is absent. Each view is required, so the private constructor only receives non-null
 * views, and every public field can be used without a null check. getRoot returns the same root
 * that bind cast.
 */
package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

/**
 * 主界面 ViewBinding 封装类。
 *
 * <p>
 * 由 Android 的 ViewBinding 自动生成（可在编译时生成），用于封装 `activity_home.xml` 布局。
 * 该类持有对布局中所有带 id 的视图的强引用，常用在 Activity / Fragment 中。
 * </p>
 *
 * 使用示例：
 * <pre>
 * ActivityHomeBinding binding = ActivityHomeBinding.inflate(getLayoutInflater());
 * setContentView(binding.getRoot());
 * binding.tabListView.setLayoutManager(...);
 * binding.nameTextView.setText(...);
 * </pre>
 *
 * 作用说明：
 * <ul>
 *   <li>自动提供与布局 XML 中 android:id 对应的视图字段，降低 findViewById 的样板代码。</li>
 *   <li>通过 inflate 系列方法可从 LayoutInflater 中创建并返回此绑定实例。</li>
 *   <li>提供 getRoot() 获取根视图以便 setContentView 或添加到其他容器中。</li>
 * </ul>
 *
 * 注意：
 * <ul>
 *   <li>该类为生成文件，不要手动修改。</li>
 * </ul>
 */
public final class ActivityHomeBinding implements ViewBinding {
  /**
   * Must be a LinearLayout, since bind casts the received view to that type before construction.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnMyCenter;

  @NonNull
  public final TextView btnSearch;

  @NonNull
  public final FrameLayout contentViewPager;

  @NonNull
  public final TextView nameTextView;

  @NonNull
  public final TextView noticeTextView;

  @NonNull
  public final LinearLayout tabBarLinear;

  @NonNull
  public final HorizontalScrollView tabBarScroll;

  @NonNull
  public final RecyclerView tabListView;

  @NonNull
  public final TextView tvAppVersion;

  /**
   * Called only from bind after every lookup succeeded. It stores the references as given, so the
   * fields and the view tree share the same objects.
   */
  private ActivityHomeBinding(@NonNull LinearLayout rootView, @NonNull TextView btnMyCenter,
      @NonNull TextView btnSearch, @NonNull FrameLayout contentViewPager,
      @NonNull TextView nameTextView, @NonNull TextView noticeTextView,
      @NonNull LinearLayout tabBarLinear, @NonNull HorizontalScrollView tabBarScroll,
      @NonNull RecyclerView tabListView, @NonNull TextView tvAppVersion) {
    this.rootView = rootView;
    this.btnMyCenter = btnMyCenter;
    this.btnSearch = btnSearch;
    this.contentViewPager = contentViewPager;
    this.nameTextView = nameTextView;
    this.noticeTextView = noticeTextView;
    this.tabBarLinear = tabBarLinear;
    this.tabBarScroll = tabBarScroll;
    this.tabListView = tabListView;
    this.tvAppVersion = tvAppVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * 使用默认的 LayoutInflater 填充布局并返回 ActivityHomeBinding 实例。
   *
   * @param inflater 用于 inflate 的 LayoutInflater
   * @return ActivityHomeBinding 包装的根视图与子视图引用
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attachment, so the root gets no container layout params. The caller
    // must place it, typically with setContentView.
    return inflate(inflater, null, false);
  }

  /**
   * 使用可选的父容器和是否附加标志来填充布局并返回绑定实例。
   *
   * @param inflater LayoutInflater
   * @param parent 可为 null 的父视图容器
   * @param attachToParent 是否将 root 附加到 parent
   * @return ActivityHomeBinding 实例
   */
  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets LayoutInflater build the root's layout params, while attachToRoot false
    // keeps the returned view the layout root instead of parent.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * 根据已存在的根视图绑定实例。
   * <p>
   * 该方法会查找布局中声明的每个视图并为字段赋值。若某个 View 未在 XML 中定义
   * （或 id 不匹配），方法会抛出 NullPointerException（并附带缺失的资源名）。
   *
   * @param rootView 布局根视图（必须是 activity_home.xml 生成的根视图）
   * @return ActivityHomeBinding 实例
   */
  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // Updated before each lookup; after a break it holds the id of the missing view.
    int id;
    // Lookups run in field order and stop at the first null. If both noticeTextView and
    // tvAppVersion are absent, only noticeTextView is reported.
    missingId: {
      id = R.id.btnMyCenter;
      TextView btnMyCenter = ViewBindings.findChildViewById(rootView, id);
      if (btnMyCenter == null) {
        break missingId;
      }

      id = R.id.btnSearch;
      TextView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.contentViewPager;
      FrameLayout contentViewPager = ViewBindings.findChildViewById(rootView, id);
      if (contentViewPager == null) {
        break missingId;
      }

      id = R.id.nameTextView;
      TextView nameTextView = ViewBindings.findChildViewById(rootView, id);
      if (nameTextView == null) {
        break missingId;
      }

      id = R.id.noticeTextView;
      TextView noticeTextView = ViewBindings.findChildViewById(rootView, id);
      if (noticeTextView == null) {
        break missingId;
      }

      id = R.id.tabBarLinear;
      LinearLayout tabBarLinear = ViewBindings.findChildViewById(rootView, id);
      if (tabBarLinear == null) {
        break missingId;
      }

      id = R.id.tabBarScroll;
      HorizontalScrollView tabBarScroll = ViewBindings.findChildViewById(rootView, id);
      if (tabBarScroll == null) {
        break missingId;
      }

      id = R.id.tabListView;
      RecyclerView tabListView = ViewBindings.findChildViewById(rootView, id);
      if (tabListView == null) {
        break missingId;
      }

      id = R.id.tvAppVersion;
      TextView tvAppVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvAppVersion == null) {
        break missingId;
      }

      // Reached only when all nine views exist. The cast throws ClassCastException if the layout
      // root is not a LinearLayout.
      return new ActivityHomeBinding((LinearLayout) rootView, btnMyCenter, btnSearch,
          contentViewPager, nameTextView, noticeTextView, tabBarLinear, tabBarScroll, tabListView,
          tvAppVersion);
    }
    // Maps the saved id back to its resource name. For example, a missing tabBarScroll yields a
    // message ending in id/tabBarScroll.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
