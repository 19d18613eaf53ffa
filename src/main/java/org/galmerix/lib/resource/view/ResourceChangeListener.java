package org.galmerix.lib.resource.view;

/**
 * 资源选择改变的监听接口
 * 
 */
public interface ResourceChangeListener
{
}
