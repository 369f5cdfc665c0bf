/*
 * Keeps the generic SQL reference-cache mapping but creates
 * DynamoReferenceCachesRepository.ReferenceCaches beans, the type the DynamoDB reference
 * repository saves without copying.
 */
package com.ralvavan.dp.annotations.dynamodb;

import com.ralvavan.dp.reader.model.annotations.IReferenceCaches;
import com.ralvavan.dp.reader.model.annotations.data.SqlReferenceCachesMapper;

public class SqlDynamoReferenceCachesMapper extends SqlReferenceCachesMapper {

    @Override
    public IReferenceCaches create() {
        return new DynamoReferenceCachesRepository.ReferenceCaches();

    }

}
