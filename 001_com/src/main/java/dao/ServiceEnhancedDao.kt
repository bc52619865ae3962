package dao

/** 服务增强数据表（service_enhanced_data）；当前没有调用方读写它 */
interface ServiceEnhancedDao
