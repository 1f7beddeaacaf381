/*
 * Shows a list of service plans selected by the "serviceName" extra and opens the matching screen
 * for a tapped item. Plans whose isEnabled is true open a SimpleDialog with one button per option,
 * and the others open a dedicated activity picked by plan name. The adapter position is passed as
 * the request code. onActivityResult uses that code to find the plan again and run the option
 * behind the pressed button, so the list must keep the same order while a dialog is open.
 */
package ir.torverex.irancelli.activities.irancell_services;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import ir.torverex.irancelli.R;
import ir.torverex.irancelli.core.Analytics;
import ir.torverex.irancelli.core.SimpleFormTheme;
import ir.torverex.irancelli.ui.SimpleFormActivity;
import ir.torverex.irancelli.misc.ui.SimpleDialog;
import ir.torverex.irancelli.model.ChargePlan;
import ir.torverex.irancelli.charges.ServiceRegistry;

import java.util.ArrayList;

public class ServicesSListActivity extends SimpleFormActivity {

  /**
   * Set once in onCreate from the ServiceRegistry. It is shared by the adapter and by
   * onActivityResult, which indexes it by request code.
   */
  private ArrayList<ChargePlan> services;

  private class ServiceViewHolder extends RecyclerView.ViewHolder {
    TextView descText;
    ImageView coinIcon;
    ConstraintLayout container;

    private ServiceViewHolder(View itemView) {
      super(itemView);
      descText = itemView.findViewById(R.id.irancell_ussd_service_desc_name_Txt_View);
      coinIcon = itemView.findViewById(R.id.coin_icon);
      container = itemView.findViewById(R.id.irancell_service_cons_layout);
    }
  }

  private class ServiceAdapter extends RecyclerView.Adapter<ServiceViewHolder> {
    private final ArrayList<ChargePlan> services;

    /**
     * Builds the intent for a tapped item, starts it with the item's position as the request code,
     * then logs the plan's category as the event.
     */
    private void launchServiceAction(boolean paid, ChargePlan service, String title, String description, int position, View v) {
      Intent intent;
      if (paid) {
        intent = new Intent(ServicesSListActivity.this, SimpleDialog.class);
        ArrayList<ChargePlan.ChargeOption> options = service.getOptions();
        int btnCount = options.size();
        intent.putExtra("TitleText", title);
        intent.putExtra("BodyText", description);
        intent.putExtra("titleColor", service.getBackgroundRes());
        intent.putExtra("ircTheme", SimpleFormTheme.White.name());
        intent.putExtra("ButtonCount", btnCount);
        intent.putExtra("TextGravity", service.getTextGravity());
        // Buttons are filled right to left from the option list. Three options give right, center
        // and left buttons, and two give right and left. Any other count sets only the left
        // button, from the first option. handleServiceResult reverses this mapping.
        if (btnCount == 3) {
          intent.putExtra("RightBtnText", options.get(0).getName());
          intent.putExtra("CenterBtnText", options.get(1).getName());
          intent.putExtra("LeftBtnText", options.get(2).getName());
        } else if (btnCount == 2) {
          intent.putExtra("RightBtnText", options.get(0).getName());
          intent.putExtra("LeftBtnText", options.get(1).getName());
        } else {
          intent.putExtra("LeftBtnText", options.get(0).getName());
        }
      } else {
        // Free items are routed by plan name. Any name other than the two handled here throws, so
        // a new free plan needs its own case.
        switch (service.getName()) {
          case "returnToNetwork":
            intent = new Intent(ServicesSListActivity.this, ReturnToNetworkActivity.class);
            break;
          case "recoverTdLteNo":
            intent = new Intent(ServicesSListActivity.this, TdlteNoRecoveryActivity.class);
            break;
          default:
            throw new IllegalArgumentException("Unexpected ussd irancell service name.");
        }
      }
      ServicesSListActivity.this.startActivityForResult(intent, position);
      Analytics.logEvent(service.getCategory());
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {
      final ChargePlan service = services.get(position);
      String title = service.getTitle();
      String description = service.getDescription();
      // The enabled flag marks a plan as paid, and paid plans go through the confirmation dialog.
      boolean paid = service.isEnabled();
      holder.descText.setText(title);
      holder.container.setBackgroundResource(service.getBackgroundRes());
      // Non-featured items show the coin icon, and if they are also paid the cost notice is
      // appended to the body text. Featured items hide the icon and keep the plain description.
      if (!service.isFeatured()) {
        holder.coinIcon.setVisibility(View.VISIBLE);
        if (paid) {
          description = description.concat("\n\nاین سرویس غیر رایگان است و پس از تایید نهایی هزینه مربوط به این سرویس از اعتبار شما کسر خواهد شد.  ");
        }

      } else {
        holder.coinIcon.setVisibility(View.GONE);
      }

      // Copies the possibly extended description into a final local so the click lambda can
      // capture it.
      final String bodyText = description;
      holder.container.setOnClickListener(v -> launchServiceAction(paid, service, title, bodyText, position, v));

    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_view_item_other_services, parent, false);
      return new ServiceViewHolder(view);
    }

    private ServiceAdapter(ArrayList<ChargePlan> services) {
      this.services = services;
    }

    @Override
    public int getItemCount() {
      return services.size();
    }
  }

  // Result codes from the dialog: 1 and 2 for the right and center buttons, RESULT_OK for the left one
  private void handleServiceResult(int resultCode, ArrayList<ChargePlan.ChargeOption> options, int btnCount) {
    // With one button only RESULT_OK acts. With three options, result code 2 runs option 1
    // (center) and RESULT_OK runs option 2 (left). Any other code does nothing, and option counts
    // outside 1 to 3 are ignored.
    if (btnCount == 1) {
      if (resultCode == RESULT_OK) {
        ChargePlan.ChargeOption option = options.get(0);
        // A null entry in the option list is skipped. Otherwise the option's product is given this
        // activity.
        if (option != null)
          option.getProduct().accept(this);
      }
    } else if (btnCount == 2) {
      if (resultCode == 1) {
        ChargePlan.ChargeOption option = options.get(0);
        if (option != null)
          option.getProduct().accept(this);
      } else if (resultCode == RESULT_OK) {
        ChargePlan.ChargeOption option = options.get(1);
        if (option != null)
          option.getProduct().accept(this);
      }
    } else if (btnCount == 3) {
      if (resultCode == 1) {
        ChargePlan.ChargeOption option = options.get(0);
        if (option != null)
          option.getProduct().accept(this);
      } else if (resultCode == 2) {
        ChargePlan.ChargeOption option = options.get(1);
        if (option != null)
          option.getProduct().accept(this);
      } else if (resultCode == RESULT_OK) {
        ChargePlan.ChargeOption option = options.get(2);
        if (option != null)
          option.getProduct().accept(this);
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request codes outside the list are not the services' own and are left alone.
    if (requestCode >= services.size())
      return;
    final ChargePlan service = services.get(requestCode);
    // Only paid plans open the dialog, so results coming back from free plans' activities are
    // ignored.
    if (service.isEnabled()) {
      ArrayList<ChargePlan.ChargeOption> options = service.getOptions();
      int btnCount = options.size();
      handleServiceResult(resultCode, options, btnCount);

    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Defaults to 1 (call services) when the extra is absent. 2 selects internet services and 3
    // other services, each with its own title.
    int option = getIntent().getIntExtra("serviceName", 1);
    switch (option) {
      case 1:
        services = ServiceRegistry.getInstance().getCallServices();
        titleView.setText("خدمات تماس");
        break;
      case 2:
        services = ServiceRegistry.getInstance().getInternetServices();
        titleView.setText("خدمات اینترنت");
        break;
      case 3:
        services = ServiceRegistry.getInstance().getOtherServices();
        titleView.setText("سایر خدمات");
        break;
    }
    // The adapter holds the same list object, so the positions it uses as request codes match the
    // indexes read in onActivityResult.
    recyclerView.setAdapter(new ServiceAdapter(services));
  }

  @Override
  protected int getThemeResource() {
    return R.style.Irancelli_Themes_SimpleForm_White;
  }

  @Override
  protected String getTitleText() {
    // Returns an empty title here; the visible title is set on titleView in onCreate.
    return "";
  }

  @Override
  protected int getBackgroundResource() {
    return R.color.WhiteRibbon;
  }
}
