package com.zenvavo.remoting.factory.spring;

import com.zenvavo.remoting.factory.RpcAPIFactoryInterface;
import com.zenvavo.serializer.SerializerInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanDefinition;
import org.springframework.beans.factory.config.PropertyPlaceholderConfigurer;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.context.support.GenericXmlApplicationContext;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.zenvavo.commons.utils.http.HttpClient;

/**
 * Client-side entry point that exposes the RPC service proxies and the serializer defined in a
 * Spring XML bean file loaded from the classpath.
 */
public class RpcAPIFactory implements RpcAPIFactoryInterface
{
    /**
     * Classpath location used by the no-argument constructor.
     */
    public static final String DEFAULT_CONTEXT_CONFIG_LOCATION = "/spring/clientContext.xml";

    /**
     * Filled on the first call to getAvailableServices and reused after that, so the list is never
     * rebuilt.
     */
    protected List<Class<?>> mServiceList;
    protected DefaultListableBeanFactory mBeanFactory;

    /**
     * Erzeugt ein neues Objekt.
     * 
     * @throws BeansException
     *             Das Object kann nicht initialisiert werden
     */
    public RpcAPIFactory() throws BeansException
    {
        this(DEFAULT_CONTEXT_CONFIG_LOCATION);
    }

    /**
     * Erzeugt ein neues Objekt.
     * 
     * @param clientContext
     *            Die Beanstruktur suche nach einer Datei dieses namens auf dem ClassPath
     * @throws BeansException
     *             Das Object kann nicht initialisiert werden
     */
    public RpcAPIFactory(String clientContext) throws BeansException
    {
        // The file is resolved on the classpath; a missing file or invalid bean definitions
        // surface as BeansException.
        GenericXmlApplicationContext appContext = new GenericXmlApplicationContext(new Resource[] { new ClassPathResource(clientContext) });
        mBeanFactory = appContext.getDefaultListableBeanFactory();
    }

    /**
     * Erzeugt ein neues Objekt.
     * 
     * @param clientContext
     *            Die Beanstruktur suche nach einer Datei dieses namens auf dem ClassPath
     * @param address
     *            Die Adresse der Schnittstelle
     * @param userAgent
     *            Der User-Agent
     * @throws BeansException
     *             Das Object kann nicht initialisiert werden
     */
    public RpcAPIFactory(String clientContext, String address, String userAgent) throws BeansException
    {
        // Defaults to a call timeout of 10000 ms and no retries.
        this(clientContext, address, userAgent, HttpClient.DEFAULT_TIMEOUT, HttpClient.DEFAULT_RETRY);
    }

    /**
     * Erzeugt ein neues Objekt.
     * 
     * @param clientContext
     *            Die Beanstruktur suche nach einer Datei dieses namens auf dem ClassPath
     * @param address
     *            Die Adresse der Schnittstelle
     * @param userAgent
     *            Der User-Agent
     * @param timeOut
     *            Die gewünschte Anrufzeitbegrenzung in Millisekunden.
     * @param retry
     *            Die Anzahl der Wiederholungen.
     * @throws BeansException
     *             Das Object kann nicht initialisiert werden
     */
    public RpcAPIFactory(String clientContext, String address, String userAgent, int timeOut, int retry) throws BeansException
    {
        // Konfiguration aus den Parametern
        Properties placeholderValues = new Properties();
        // These keys fill the ${webservice.*} placeholders of the bean file. Properties rejects
        // null values, so address and userAgent must not be null.
        placeholderValues.setProperty("webservice.address", address);
        placeholderValues.setProperty("webservice.useragent", userAgent);
        placeholderValues.setProperty("webservice.timeout", String.valueOf(timeOut));
        placeholderValues.setProperty("webservice.retry", String.valueOf(retry));

        // Setup Bean-Factory und ersetze PropertyPlaceHolder
        mBeanFactory = new XmlBeanFactory(new ClassPathResource(clientContext));
        // A plain bean factory does not run factory post-processors on its own, so the configurer
        // is applied by hand. This must happen before any bean is requested, or those beans keep
        // the unresolved placeholder text.
        PropertyPlaceholderConfigurer placeholderConfigurer = new PropertyPlaceholderConfigurer();
        placeholderConfigurer.setProperties(placeholderValues);
        placeholderConfigurer.postProcessBeanFactory(mBeanFactory);
    }

    @Override
    public List<Class<?>> getAvailableServices()
    {
        if (mServiceList == null)
        {
            mServiceList = new ArrayList<Class<?>>();
            for (String beanName : mBeanFactory.getBeanDefinitionNames())
            {
                BeanDefinition beanDefinition = mBeanFactory.getBeanDefinition(beanName);
                // Only beans declared with RpcClientProxyFactory as their class count as services;
                // getType reports the type that bean produces.
                if (beanDefinition.getBeanClassName().equals(RpcClientProxyFactory.class.getName()))
                    mServiceList.add(mBeanFactory.getType(beanName));
            }
            return mServiceList;
        }
        else
            return mServiceList;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <TYPE> TYPE getService(Class<?> serviceInterface)
    {
        // Looks the bean up by type and fails if no bean or several beans match. The cast is
        // unchecked, so a wrong TYPE only fails at the caller's assignment.
        return (TYPE)mBeanFactory.getBean(serviceInterface);
    }

    @Override
    public SerializerInterface getSerializer()
    {
        // Exactly one SerializerInterface bean must be defined.
        return mBeanFactory.getBean(SerializerInterface.class);
    }

}
