package com.zendavel.koimeeter.login

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import app.binding.FragmentLoginBinding
import app.data.Resource
import app.feedback.ClientSettings
import com.zendavel.koimeeter.data.source.remote.AuthApiService
import com.zendavel.koimeeter.data.source.remote.ServerUrl
import common.showMessage
import login.LoginViewModel
import logging.Logger
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.security.MessageDigest
import java.security.SecureRandom

/**
 * The vendor sign-in page (OAuth2 authorization code with PKCE) in a WebView. When the page
 * redirects to REDIRECT_URI with a code, the code and this screen's verifier are exchanged for
 * tokens through LoginViewModel.requestToken; LoginActivity then picks the next screen.
 */
class LoginFragment : Fragment() {

    private var binding: FragmentLoginBinding? = null

    // The activity's view model, whose tokens LoginActivity's routing reads afterwards.
    private val viewModel: LoginViewModel by sharedViewModel()

    private val codeVerifier: String = randomString()
    private val state: String = randomString()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentLoginBinding.inflate(inflater, container, false)
        setupWebView(binding!!.webView)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                return onRedirect(request.url)
            }
        }
        webView.loadUrl(authorizeUrl())
    }

    private fun authorizeUrl(): String {
        return Uri.parse(ServerUrl.of(AuthApiService.BASE_URL) + "oauth/authorize").buildUpon()
            .appendQueryParameter("client_id", ClientSettings.clientId)
            .appendQueryParameter("redirect_uri", REDIRECT_URI)
            .appendQueryParameter("code_challenge", codeChallenge(codeVerifier))
            .appendQueryParameter("code_challenge_method", "S256")
            .appendQueryParameter("state", state)
            .build().toString()
    }

    /**
     * True when url is the redirect back to the app: its code is exchanged here and the WebView
     * does not load it. Any other address stays in the WebView.
     */
    private fun onRedirect(url: Uri): Boolean {
        if (!url.toString().startsWith(REDIRECT_URI)) return false
        val code = url.getQueryParameter("code")
        if (code == null || url.getQueryParameter("state") != state) {
            Logger.error("Sign-in redirect without a code for this request")
            return true
        }
        viewModel.requestToken(codeVerifier, code, REDIRECT_URI).observe(viewLifecycleOwner) {
            when (it.status) {
                Resource.Status.SUCCESS -> (requireActivity() as LoginActivity).observeLoginResult()
                Resource.Status.ERROR -> it.error?.let { error -> showMessage(error.message) }
                else -> {}
            }
        }
        return true
    }

    companion object {
        /** The app's own address the sign-in page sends the code back to. */
        const val REDIRECT_URI = "com.zendavel.koimeeter://oauth"

        private const val BASE64_URL = Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP

        private fun randomString(): String {
            val bytes = ByteArray(32)
            SecureRandom().nextBytes(bytes)
            return Base64.encodeToString(bytes, BASE64_URL)
        }

        /** S256: the URL-safe Base64 of the verifier's SHA-256. */
        private fun codeChallenge(verifier: String): String {
            val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.US_ASCII))
            return Base64.encodeToString(digest, BASE64_URL)
        }
    }
}
