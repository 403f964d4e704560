/*
 * Spring factory bean that hands out one JDK dynamic proxy for the service interface set on its
 * RemoteAccessor base. Each call on that proxy goes to an RpcClientProxy built from the client and
 * the return-type map. Both values must be set, by the setters or the two-argument constructor,
 * before the first getObject call. RpcAPIFactory lists beans declared with this class as its
 * services.
 */
package com.zenvavo.remoting.factory.spring;

import com.zenvavo.remoting.client.RpcClientInterface;
import com.zenvavo.remoting.client.RpcClientProxy;

import java.lang.reflect.Proxy;
import java.util.Map;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.remoting.support.RemoteAccessor;

public class RpcClientProxyFactory extends RemoteAccessor implements FactoryBean<Object>
{
    protected RpcClientInterface mClient = null;
    protected Map<String, Class<?>> mReturnTypeMap = null;
    protected Object mProxy = null;

    /**
     * Erzeugt ein neues Objekt.
     */
    public RpcClientProxyFactory()
    {
    }

    /**
     * Erzeugt ein neues Objekt.
     *
     * @param client
     *            ("Client-Layer" Implementierung zur Kommunikation mit dem Server)
     * @param returnTypeMap
     *            ("Return-Type" Liste; Versetzt den Client in die Lage "Primitive-Data-Types" zu erkennen)
     */
    public RpcClientProxyFactory(RpcClientInterface client, Map<String, Class<?>> returnTypeMap)
    {
        this.setServiceClient(client);
        this.setServiceReturnType(returnTypeMap);
    }

    public void setServiceClient(RpcClientInterface client)
    {
        mClient = client;
    }

    public void setServiceReturnType(Map<String, Class<?>> returnTypeMap)
    {
        mReturnTypeMap = returnTypeMap;
    }

    /**
     * Spring matches getBean(Class) lookups against this type, so the bean is found by its service
     * interface and not by this factory class.
     */
    public Class<?> getObjectType()
    {
        return this.getServiceInterface();
    }

    public boolean isSingleton()
    {
        return true;
    }

    public Object getObject() throws Exception
    {
        // The proxy is built on the first call and cached, so setter calls made after it do not
        // change the proxy already handed out.
        if (mProxy == null)
            mProxy = Proxy.newProxyInstance(this.getClass().getClassLoader(), new Class[] { getServiceInterface() }, new RpcClientProxy(mClient, mReturnTypeMap));
        return mProxy;
    }

}
