package app.outgoingcall

import android.os.Bundle
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import app.call.CallProtocol
import app.call2.CallStatus
import app.callbase.CallViewModel
import app.data.RepositoryTest
import com.zendavel.koimeeter.videocall.p2p.ui.BaseCallFragment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import messages.MessageDispatcher
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The callee's reject of a P2P call, as the peer service pushes it, goes through MessageDispatcher's
 * broadcast and the ringing screen's receiver (BaseCallFragment) to the outgoing call, which ends
 * as REJECTED and keeps a "rejected" history row.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OutgoingCallRejectTest {

    /** The outgoing screen's part that this rule rests on: BaseCallFragment with its view model. */
    class RingingFragment(private val viewModel: CallViewModel) : BaseCallFragment() {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            baseViewModel = viewModel
        }

        override fun startCall(session: String) {}
    }

    @Test
    fun aP2pRejectPushEndsTheOutgoingCallAsRejected() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val repository = RepositoryTest.userScopeRepository()

        // A call placed to Bob and ringing: what start() and the invite answer leave behind
        val call = OutgoingCallViewModel(context, repository)
        call.partner = "bob-device"
        call.session = "call-1"
        call.partnerName.value = "Bob"
        call.partnerCode.value = "87654321"
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(RingingFragment(call), "ringing").commitNow()

        MessageDispatcher.instance[context].dispatch(JSONObject()
            .put("event", "reject").put("uid", "call-1").put("caller", "alice-device").put("callee", "bob-device")
            .put("metadata", JSONObject()
                .put("requestType", CallProtocol.RejectType.P2P.ordinal)
                .put("state", CallProtocol.RejectState.USER_REJECT.ordinal)))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(CallStatus.REJECTED, call.callState.value)
        assertTrue(call.isRejected)
        // The history row is written on the IO dispatcher
        var statuses = emptyList<String>()
        for (i in 0 until 50) {
            statuses = repository.getLocalHistory().first().filter { it.session == "call-1" }.map { it.status }
            if (statuses.isNotEmpty()) break
            Thread.sleep(100)
        }
        assertEquals(listOf("rejected"), statuses)
    }
}
