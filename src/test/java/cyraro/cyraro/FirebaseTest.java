/*
 * Checks that the manifest sends Firebase's token and message actions to the app's own services,
 * by resolving each action through the package manager and starting the service it names. The
 * token test also expects the current token to be logged under the tag Token da App.
 */
package cyraro.cyraro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.firebase.iid.FirebaseInstanceId;

import cyraro.cyraro.firebase.CDCInstanceIDService;
import cyraro.cyraro.firebase.CDCMessasingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FirebaseTest {

    /** Starts the service that the manifest declares for the action, as Android would. */
    Class<?> inicia(String acao) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent it = new Intent(acao).setPackage(app.getPackageName());
        // resolveService gives null when no service in the manifest handles the action, and the
        // test then fails on ri.
        ResolveInfo ri = app.getPackageManager().resolveService(it, 0);
        Class<?> classe = Class.forName(ri.serviceInfo.name);
        // create and then startCommand bring the service up as a started service; the test returns
        // the class so each case can check which one handled the action.
        Robolectric.buildService(classe.asSubclass(android.app.Service.class), it).create().startCommand(0, 1);
        return classe;
    }

    @Test
    public void eventoDoTokenRegistraOToken() throws Exception {
        assertEquals(CDCInstanceIDService.class, inicia("com.google.firebase.INSTANCE_ID_EVENT"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("Token da App").get(0).msg);
    }

    @Test
    public void mensagemIniciaOServicoDeMensagens() throws Exception {
        assertEquals(CDCMessasingService.class, inicia("com.google.firebase.MESSAGING_EVENT"));
    }
}
