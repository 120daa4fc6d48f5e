package com.mivitix.appstore.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.mivitix.appstore.R;

/**
 * “我的”页视图绑定类
 * ---------------------------------------------------------------
 * 该类由 ViewBinding 框架自动生成，用于在代码中
 * 类型安全地引用 activity_my_center.xml 布局中的各个视图控件。
 *
 * 使用场景：
 * 在 Activity 或 Fragment 中替代 findViewById() 的传统用法，
 * 例如：binding.btnCardRenew.setText(...)。
 *
 * 注意事项：
 * 1. 本类文件不应手动修改，所有变动须在 XML 布局中完成；
 * 2. 若某个 View 未在 XML 中声明，bind() 将抛出空指针异常。
 */
public final class ActivityMyCenterBinding implements ViewBinding {
  /**
   * 本绑定类对应布局的根视图。
   */
  @NonNull
  private final ScrollView rootView;

  // 以下字段为 XML 中声明了 android:id 的可交互控件。
  // 每个字段类型与 XML 标签一致，例如：
  //   <Button android:id="@+id/btnCardRenew" /> → public final Button btnCardRenew;
  //   <TextView android:id="@+id/tvVersion" /> → public final TextView tvVersion;

  @NonNull
  public final Button btnCardRenew;   // 续卡按钮

  @NonNull
  public final TextView tvDeviceId;   // 显示设备 ID 的文本框

  @NonNull
  public final TextView tvExpireAt;   // 显示到期时间的文本框

  @NonNull
  public final TextView tvVersion;    // 显示软件版本号的文本框

  // 构造函数：
  // 私有化构造器，防止外部直接 new；
  // 该类由 inflate() / bind() 内部创建。
  private ActivityMyCenterBinding(@NonNull ScrollView rootView,
                                  @NonNull Button btnCardRenew,
                                  @NonNull TextView tvDeviceId,
                                  @NonNull TextView tvExpireAt,
                                  @NonNull TextView tvVersion) {
    // 将解析后的控件引用逐个赋值
    this.rootView = rootView;
    // The fields are final and set once here. If views are later replaced in the hierarchy, the
    // binding still points to the originals.
    this.btnCardRenew = btnCardRenew;
    this.tvDeviceId = tvDeviceId;
    this.tvExpireAt = tvExpireAt;
    this.tvVersion = tvVersion;
  }

  /**
   * 获取绑定实例对应的根视图（ScrollView）。
   * 如果你在代码中使用该绑定类，可调用：
   * ScrollView root = binding.getRoot();
   */
  @Override
  @NonNull
  public ScrollView getRoot() {
    // The return type is narrowed to ScrollView, so callers get the root without casting. That
    // holds only because bind() casts the root.
    return rootView;
  }

  /**
   * 默认 inflate 方法，适用于只传入 LayoutInflater 的场景。
   * 等价于：
   *   LayoutInflater inflater = LayoutInflater.from(context);
   *   ActivityMyCenterBinding binding = ActivityMyCenterBinding.inflate(inflater);
   */
  @NonNull
  public static ActivityMyCenterBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so layout_* attributes on the ScrollView root are not applied until it
    // is added to a container.
    return inflate(inflater, null, false);
  }

  /**
   * 重载版 inflate，用于需要指定父容器和是否附加（attachToParent）的场景。
   * 常见于在 Activity.onCreate() 中：
   *   ActivityMyCenterBinding binding = ActivityMyCenterBinding.inflate(getLayoutInflater());
   *   setContentView(binding.getRoot());
   *
   * 以及在 Fragment.onCreateView() 中：
   *   return ActivityMyCenterBinding.inflate(inflater, container, false).getRoot();
   *
   * @param inflater       用于加载布局的 LayoutInflater 对象
   * @param parent         可为空的父容器（若 attachToParent=true 则必须非空）
   * @param attachToParent 是否将该布局立即附加到父容器中
   */
  @NonNull
  public static ActivityMyCenterBinding inflate(@NonNull LayoutInflater inflater,
                                                @Nullable ViewGroup parent,
                                                boolean attachToParent) {
    // 1. 从 activity_my_center 布局读取并生成 root（根视图）；
    //    parent 参数用于确定父容器；
    //    attachToParent 决定是否立即 addView() 添加到 parent。
    View root = inflater.inflate(R.layout.activity_my_center, parent, false);
    // The inflater is always called with attach = false, because with true it returns the parent
    // instead of the new root, and bind() below would then look for the ids under the parent.
    if (attachToParent) {
      // 若需要附加到父容器，则手动执行一次 add；
      // 有些场景下（如列表 item）不需立即附加，可延迟处理。
      parent.addView(root);
    }
    // 2. 绑定，将 root 与各个 View id 映射到绑定类中
    return bind(root);
  }

  /**
   * 绑定方法，用于已获得根视图（root）时创建绑定实例。
   * 该方法由 inflate() 内部调用。
   *
   * @param rootView 已 inflate 的根视图（ScrollView）
   * @return ActivityMyCenterBinding 返回新建的绑定实例
   */
  @NonNull
  public static ActivityMyCenterBinding bind(@NonNull View rootView) {
    // 以下代码为 ViewBinding 自动生成，目的是批量查找并绑定所有控件 id。

    int id; // 临时变量，用于查找控件 id

    // missingId 是一个标签，用于当某个 View 找不到时抛出异常。
    missingId: {
      // 查找 btnCardRenew 控件
      id = R.id.btnCardRenew;
      // findChildViewById looks below rootView for the id. The lookup order here decides which
      // missing id gets reported.
      Button btnCardRenew = ViewBindings.findChildViewById(rootView, id);
      if (btnCardRenew == null) {
        // 若未找到該控件 id，跳出并抛异常
        break missingId;
      }

      // 查找 tvDeviceId 控件
      id = R.id.tvDeviceId;
      // Before searching, id is overwritten, so a later break reports this view and not an earlier
      // one.
      TextView tvDeviceId = ViewBindings.findChildViewById(rootView, id);
      if (tvDeviceId == null) {
        break missingId;
      }

      // 查找 tvExpireAt 控件
      id = R.id.tvExpireAt;
      TextView tvExpireAt = ViewBindings.findChildViewById(rootView, id);
      if (tvExpireAt == null) {
        break missingId;
      }

      // 查找 tvVersion 控件
      id = R.id.tvVersion;
      TextView tvVersion = ViewBindings.findChildViewById(rootView, id);
      if (tvVersion == null) {
        break missingId;
      }

      // 全部查找成功，创建并返回绑定实例
      return new ActivityMyCenterBinding((ScrollView) rootView,
                                          btnCardRenew,
                                          tvDeviceId,
                                          tvExpireAt,
                                          tvVersion);
    }

    // 若任意一个控件未找到，则抛出 NullPointerException
    // rootView.getResources().getResourceName(id) 能输出具体缺失的 id 名字
    String missingId = rootView.getResources().getResourceName(id);
    // The exception is thrown deliberately as NullPointerException, with the resource name,
    // whenever a required id is absent. A root that is not a ScrollView fails earlier, at the
    // cast, with ClassCastException instead.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
