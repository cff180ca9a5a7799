package com.valtalia.enews.authentication

/**
 * The SDK's access plug-ins: the header provider HttpFileDownloader asks for fresh headers, and
 * the parts of the login flow an access controller screen registers (request processor, UI
 * controller, credential validator, authentication end point, in-app purchase handler), plus the
 * access protocol and access data provider the portal asks. Each is null until set. Java reaches
 * it through INSTANCE, Kotlin by the object's name.
 */
object CCIAccessProtocolManager {
    private var headerProvider: IHeaderProvider? = null
    private var accessRequestProcessor: CCIAccessRequestProcessor? = null
    private var accessUIController: CCIAccessUIController? = null
    private var credentialValidator: ICredentialValidator? = null
    private var authenticationEndPoint: IAuthenticationEndPoint? = null
    private var inAppPurchaseCallback: CCIAccessRequestHandlerCallback? = null
    private var accessProtocol: CCIAccessProtocol? = null
    private var accessDataProvider: IAccessDataProvider? = null

    fun getHeaderProvider(): IHeaderProvider? = headerProvider

    fun setHeaderProvider(provider: IHeaderProvider?) {
        headerProvider = provider
    }

    fun getAccessRequestProcessor(): CCIAccessRequestProcessor? = accessRequestProcessor

    fun setAccessRequestProcessor(processor: CCIAccessRequestProcessor?) {
        accessRequestProcessor = processor
    }

    fun getCCIAccessUIController(): CCIAccessUIController? = accessUIController

    fun setCCIAccessUIController(controller: CCIAccessUIController?) {
        accessUIController = controller
    }

    fun getCciCredentialValidator(): ICredentialValidator? = credentialValidator

    fun setCciCredentialValidator(validator: ICredentialValidator?) {
        credentialValidator = validator
    }

    fun getCciAuthenticationEndPoint(): IAuthenticationEndPoint? = authenticationEndPoint

    fun setCciAuthenticationEndPoint(endPoint: IAuthenticationEndPoint?) {
        authenticationEndPoint = endPoint
    }

    fun getInAppPurchaseCallback(): CCIAccessRequestHandlerCallback? = inAppPurchaseCallback

    fun setInAppPurchaseCallback(callback: CCIAccessRequestHandlerCallback?) {
        inAppPurchaseCallback = callback
    }

    fun getAccessProtocol(): CCIAccessProtocol? = accessProtocol

    fun setAccessProtocol(protocol: CCIAccessProtocol?) {
        accessProtocol = protocol
    }

    fun getAccessDataProvider(): IAccessDataProvider? = accessDataProvider

    fun setAccessDataProvider(provider: IAccessDataProvider?) {
        accessDataProvider = provider
    }
}
